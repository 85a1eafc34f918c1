/*
 * Helpers for the app label and for opening a URL, either in an outside app through ACTION_VIEW or
 * inside a dialog that holds a WebView.
 */
package com.calvabex.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

public class Utils
{
	/**
	 * The app's label.
	 */
	public static String getAppName(Context context)
	{
		// loadLabel gives the application's label, or the package name when no label is set.
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	/**
	 * Opens the URL in the device's browser.
	 */
	public static void launchUrl(Activity activity, String url, String title)
	{
		// startActivity throws ActivityNotFoundException when no installed app handles the URI.
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/**
	 * Opens the URL inside the app, in a dialog holding a WebView. An empty URL does nothing.
	 */
	public static void launchUrlInWebkit(Activity activity, String url, String title)
	{
		if (TextUtils.isEmpty(url))
		{
			return;
		}
		WebView webView = new WebView(activity);
		// Loading starts before the dialog appears. The dialog has no buttons, so the back key
		// closes it.
		webView.loadUrl(url);
		new AlertDialog.Builder(activity).setTitle(title).setView(webView).show();
	}
}
