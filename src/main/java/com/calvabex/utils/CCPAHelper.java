/*
 * Manages the user's CCPA choice and personal-data requests. setOptInPrefs writes the cdns,
 * gad_rdp and IABUSPrivacy_String keys to the default shared preferences and sets Facebook data
 * processing options. getSettings reads the same keys back only while RemoteConfig reports CCPA
 * enabled, and setDefaultsForAppStart uses that result to reapply limited data use at launch.
 * sendDataRequestEmail builds a prefilled support email listing the device's push, Firebase and
 * analytics identifiers and starts an email activity.
 */
package com.calvabex.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.preference.PreferenceManager;

import com.facebook.ads.AdSettings;
import com.calvabex.analytics.Analytics;
import com.calvabex.analytics.FBAnalytics;
import com.calvabex.analytics.WhizGoogleAnalytics;

public class CCPAHelper
{
	/**
	 * Values for IABUSPrivacy_String: OPT_OUT is written when setOptInPrefs gets true, OPT_IN when
	 * it gets false, and OPT_IN is also the read default.
	 */
	private static final String OPT_IN = "1YNN";
	private static final String OPT_OUT = "1YYN";
	private static final String CCPA_NA = "1---";


	/**
	 * Snapshot returned by getSettings: rdpValue from gad_rdp, iabValue from IABUSPrivacy_String
	 * and taboolaCdnsValue from cdns as the string "true" or "false".
	 */
	public static class Settings
	{
		public final int rdpValue;
		public final String iabValue;
		public final String taboolaCdnsValue;
		public Settings(int rdpValue, String iabValue, String taboolaCdnsValue)
		{
			this.rdpValue = rdpValue;
			this.iabValue = iabValue;
			this.taboolaCdnsValue = taboolaCdnsValue;
		}
	}

	/**
	 * A true argument stores gad_rdp 1, the OPT_OUT string and cdns "true", and turns on Facebook
	 * limited data use with arguments 1 and 1000; false stores 0, OPT_IN and "false" and sets an
	 * empty option list.
	 */
	public static void setOptInPrefs(boolean optIn)
	{
		Context context = MFApp.getContext();
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("cdns", String.valueOf(optIn));
		if (optIn)
		{
			editor.putInt("gad_rdp", 1);
			editor.putString("IABUSPrivacy_String", OPT_OUT);
			AdSettings.setDataProcessingOptions(new String[]{"LDU"}, 1, 1000);
		}
		else
		{
			editor.putInt("gad_rdp", 0);
			editor.putString("IABUSPrivacy_String", OPT_IN);
			AdSettings.setDataProcessingOptions(new String[]{});
		}
		// commit writes synchronously, so a getSettings call right after sees the new values.
		editor.commit();
	}

	/**
	 * The subject becomes "Request My Data: " or, when requestOfDeletion is true, "Delete My Data:
	 * " followed by the app name.
	 */
	public static void sendDataRequestEmail(Context context, boolean requestOfDeletion)
	{
		final String appName = Utils.getAppName(context);
		String ACTION = "Request";
		if (requestOfDeletion)
		{
			ACTION = "Delete";
		}

		final String subject = ACTION + " My Data: " + appName;

		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

		StringBuilder stringBuilder = new StringBuilder();

		try
		{
			stringBuilder.append("-------- Please fill out the information below ----------\n\n");
			stringBuilder.append("First Name: \n");
			stringBuilder.append("Last name: \n");
			stringBuilder.append("Resident of which state: \n");
			stringBuilder.append("\n\n");

			stringBuilder.append("-------- Do not modify any of the following information ---------\n\n");
			UserPrefs prefs = new UserPrefs(context);
			String pushToken = prefs.getPushToken();
			// The Airship channel id appears under the same Push Token heading only when no push
			// token is stored; each empty identifier is left out of the body.
			if(!TextUtils.isEmpty(pushToken))
			{
				stringBuilder.append("Push Token:\n");
				stringBuilder.append(pushToken);
				stringBuilder.append("\n\n");
			}
			else
			{
				String channelId = prefs.getUAChannelID();
				if(!TextUtils.isEmpty(channelId))
				{
					stringBuilder.append("Push Token:\n");
					stringBuilder.append(channelId);
					stringBuilder.append("\n\n");
				}
			}

			String firebaseId = prefs.getFirebaseID();
			if(!TextUtils.isEmpty(firebaseId))
			{
				stringBuilder.append("Firebase Instance Id:\n");
				stringBuilder.append(firebaseId);
				stringBuilder.append("\n\n");
			}

			String analyticsID = WhizGoogleAnalytics.getClientId();
			if(!TextUtils.isEmpty(analyticsID))
			{
				stringBuilder.append("Google Analytics Id:\n");
				stringBuilder.append(analyticsID);
				stringBuilder.append("\n\n");
			}

			emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@company.example"});
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
			emailIntent.putExtra(Intent.EXTRA_TEXT, stringBuilder.toString());
			emailIntent.setType("message/rfc822");

			context.startActivity(emailIntent);

			// The analytics events are logged only after startActivity returns without throwing.
			Analytics.logEvent("Data Request Email Sent", "Dont Sell My Info", null);
			FBAnalytics.logEvent(new FBAnalytics.EventBuilder("AdTapped").add(FBAnalytics.Param.AD_PROVIDER, "Taboola").build());
		}
		catch (ActivityNotFoundException e)
		{
			// When no activity handles the send intent, a chooser is started instead and no
			// analytics events are logged; other exceptions are only printed.
			context.startActivity(Intent.createChooser(emailIntent, "Request My Data"));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns null while CCPA is disabled in remote config; otherwise unset keys fall back to rdp
	 * 0, OPT_IN and cdns "false".
	 */
	public static Settings getSettings()
	{
		if (!RemoteConfig.isCCPAEnabled())
		{
			return null;
		}

		final String TABOOLA_CDNS_DEFAULT = String.valueOf(false);
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MFApp.getContext());
		int rdp = sharedPreferences.getInt("gad_rdp", 0);

			String iab = sharedPreferences.getString("IABUSPrivacy_String", OPT_IN);
			String cdns = sharedPreferences.getString("cdns", TABOOLA_CDNS_DEFAULT);

			return new Settings(rdp, iab, cdns);
	}

	public static void setDefaultsForAppStart()
	{
		Settings settings = getSettings();
		// limited data use applies when CCPA is disabled or the user has opted out
		if (settings == null || settings.rdpValue == 1)
		{
			// These arguments are 0 and 0, unlike the 1 and 1000 used in setOptInPrefs; when
			// rdpValue is 0 nothing is called, so no data processing option is set here.
			AdSettings.setDataProcessingOptions(new String[]{"LDU"}, 0, 0);
		}
	}
}
