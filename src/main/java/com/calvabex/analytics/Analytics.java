/*
 * Builds a Google Analytics event hit from an action, a category and an optional label, and sends
 * it through the tracker that WhizGoogleAnalytics keeps for the currently configured key.
 */
package com.calvabex.analytics;

import com.google.android.gms.analytics.HitBuilders;

public class Analytics
{
	/**
	 * Sends a Google Analytics event. The label may be null.
	 */
	public static void logEvent(String action, String category, String label)
	{
		HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder().setCategory(category).setAction(action);
		if (label != null)
		{
			builder.setLabel(label);
		}
		WhizGoogleAnalytics.getTracker().send(builder.build());
	}
}
