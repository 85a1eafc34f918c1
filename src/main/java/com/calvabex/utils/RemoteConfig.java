/*
 * Starts an asynchronous fetch-and-activate at app start and reads the ccpa_enabled switch from
 * the last activated values, which is false while none has been set.
 */
package com.calvabex.utils;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Firebase Remote Config switches.
 */
public class RemoteConfig
{
	public static void init()
	{
		FirebaseRemoteConfig.getInstance().fetchAndActivate();
	}

	public static boolean isCCPAEnabled()
	{
		return FirebaseRemoteConfig.getInstance().getBoolean("ccpa_enabled");
	}
}
