/*
 * Keeps one shared Google Analytics tracker, which Analytics.logEvent sends through and
 * getClientId reads from. Every use re-reads the configured key, so a config change takes effect
 * on the next hit.
 */
package com.calvabex.analytics;

import android.text.TextUtils;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.calvabex.utils.AppConfig;
import com.calvabex.utils.MFApp;

/**
 * The Google Analytics tracker for the configured key.
 */
public class WhizGoogleAnalytics
{
	private static Tracker tracker;
	private static String trackerKey;

	/**
	 * A new key from the config makes a new tracker.
	 */
	static synchronized Tracker getTracker()
	{
		String key = AppConfig.getGoogleAnalyticsKey();
		// TextUtils.equals counts two nulls as equal, so the tracker is rebuilt only when there is
		// none yet or when the key really differs.
		if (tracker == null || !TextUtils.equals(key, trackerKey))
		{
			tracker = GoogleAnalytics.getInstance(MFApp.getContext()).newTracker(key);
			trackerKey = key;
			// Read once before the first send: reading it right after a send can wait for ever.
			tracker.get("&cid");
		}
		return tracker;
	}

	public static String getClientId()
	{
		return getTracker().get("&cid");
	}
}
