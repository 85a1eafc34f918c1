/*
 * Application entry point. It keeps the app context in a static field and then starts Firebase,
 * Facebook, the stored config, Remote Config, the CCPA defaults and Airship, in that order.
 */
package com.calvabex.utils;

import android.app.Application;
import android.content.Context;

import com.facebook.FacebookSdk;
import com.google.firebase.FirebaseApp;
import com.urbanairship.Autopilot;

/**
 * The library's Application: starts the SDKs and reloads the stored config.
 */
public class MFApp extends Application
{
	private static Context context;

	@Override
	public void onCreate()
	{
		super.onCreate();
		// Stored first, so getContext is non-null for anything the later calls reach.
		context = getApplicationContext();
		// The default Firebase app is set up only when none exists yet, so Remote Config below has
		// one to use.
		if (FirebaseApp.getApps(this).isEmpty())
		{
			FirebaseApp.initializeApp(this);
		}
		FacebookSdk.sdkInitialize(this);
		AppConfig.init();
		RemoteConfig.init();
		CCPAHelper.setDefaultsForAppStart();
		Autopilot.automaticTakeOff(this);
	}

	public static Context getContext()
	{
		return context;
	}

	/**
	 * False on a large screen (smallest width 600dp or more).
	 */
	public static boolean isPhone()
	{
		// Example: a 411dp-wide phone gives true, and an 800dp tablet gives false.
		return context.getResources().getConfiguration().smallestScreenWidthDp < 600;
	}
}
