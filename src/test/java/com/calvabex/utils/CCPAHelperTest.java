/*
 * Robolectric tests of CCPAHelper. They check how the remote ccpa_enabled flag and the stored
 * opt-in choice turn into the values in Settings, what setOptInPrefs and setDefaultsForAppStart
 * pass to the Facebook SDK's data processing options, and what the data request email contains.
 * Each test first sets the flag with remoteCCPA. adOptions then reads back what the SDK last
 * stored.
 */
package com.calvabex.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.calvabex.activity.MFFragmentActivity;
import com.calvabex.analytics.WhizGoogleAnalytics;
import com.facebook.FacebookSdk;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CCPAHelperTest
{
	private final Context context = MFApp.getContext();

	private static void remoteCCPA(boolean enabled)
	{
		// getBoolean sees server values only once fetchAndActivate copies them, which is why init
		// comes next.
		FirebaseRemoteConfig.setServerValue("ccpa_enabled", String.valueOf(enabled));
		RemoteConfig.init();
	}

	/**
	 * The data processing options that the ad SDK holds, as its JSON.
	 */
	private static JSONObject adOptions() throws Exception
	{
		// Fails if the SDK has stored no options yet, so it is called only after CCPAHelper has
		// set them.
		return new JSONObject(FacebookSdk.getApplicationContext().getSharedPreferences("com.facebook.sdk.DataProcessingOptions", Context.MODE_PRIVATE)
				.getString("data_processing_options", null));
	}

	@Test
	public void optInChoiceIsStoredAndPassedToTheAdSdk() throws Exception
	{
		// setOptInPrefs(true) gives rdpValue 1, iabValue "1YYN" and taboolaCdnsValue "true", and
		// passes LDU with country 1 and state 1000. false gives 0, "1YNN", "false" and an empty
		// option list.
		remoteCCPA(true);
		CCPAHelper.setOptInPrefs(true);
		CCPAHelper.Settings settings = CCPAHelper.getSettings();
		assertEquals(1, settings.rdpValue);
		assertEquals("1YYN", settings.iabValue);
		assertEquals("true", settings.taboolaCdnsValue);
		assertEquals("[\"LDU\"]", adOptions().getJSONArray("data_processing_options").toString());
		assertEquals(1, adOptions().getInt("data_processing_options_country"));
		assertEquals(1000, adOptions().getInt("data_processing_options_state"));

		CCPAHelper.setOptInPrefs(false);
		settings = CCPAHelper.getSettings();
		assertEquals(0, settings.rdpValue);
		assertEquals("1YNN", settings.iabValue);
		assertEquals("false", settings.taboolaCdnsValue);
		assertEquals(0, adOptions().getJSONArray("data_processing_options").length());
	}

	@Test
	public void appStartLimitsDataUseWhenCCPAIsOffOrOptedOut() throws Exception
	{
		remoteCCPA(true);
		// Before any choice is stored, getSettings gives the same values as a stored false.
		CCPAHelper.Settings settings = CCPAHelper.getSettings();
		assertEquals(0, settings.rdpValue);
		assertEquals("1YNN", settings.iabValue);
		assertEquals("false", settings.taboolaCdnsValue);
		CCPAHelper.setOptInPrefs(false);
		CCPAHelper.setDefaultsForAppStart();
		assertEquals(0, adOptions().getJSONArray("data_processing_options").length());

		CCPAHelper.setOptInPrefs(true);
		// At app start, a stored true passes LDU with country 0, not the 1 that setOptInPrefs
		// uses.
		CCPAHelper.setDefaultsForAppStart();
		assertEquals("[\"LDU\"]", adOptions().getJSONArray("data_processing_options").toString());
		assertEquals(0, adOptions().getInt("data_processing_options_country"));

		remoteCCPA(false);
		// With CCPA off, getSettings is null, and app start passes LDU even for a stored false.
		assertNull(CCPAHelper.getSettings());
		CCPAHelper.setOptInPrefs(false);
		CCPAHelper.setDefaultsForAppStart();
		assertEquals("[\"LDU\"]", adOptions().getJSONArray("data_processing_options").toString());
	}

	@Test
	public void dataRequestEmailCarriesTheIds()
	{
		MFFragmentActivity activity = Robolectric.setupActivity(MFFragmentActivity.class);
		context.getSharedPreferences("WHIZ_USER_PREFS", Context.MODE_PRIVATE).edit().putString("push_token", "token-1").commit();
		// true asks for deletion, with the subject "Delete My Data: " plus the paper name. false
		// uses "Request My Data: ".
		CCPAHelper.sendDataRequestEmail(activity, true);
		Intent email = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertArrayEquals(new String[]{"support@company.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Delete My Data: Daily Paper", email.getStringExtra(Intent.EXTRA_SUBJECT));
		String body = email.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(body.contains("Push Token:\ntoken-1\n"));
		// No firebase_id is stored yet, so the body leaves out the Firebase line.
		assertFalse(body.contains("Firebase Instance Id"));
		assertTrue(body.contains("Google Analytics Id:\n" + WhizGoogleAnalytics.getClientId() + "\n"));

		context.getSharedPreferences("WHIZ_USER_PREFS", Context.MODE_PRIVATE).edit()
				.remove("push_token").putString("firebase_id", "fid-1").commit();
		CCPAHelper.sendDataRequestEmail(activity, false);
		email = shadowOf(activity).getNextStartedActivity();
		assertEquals("Request My Data: Daily Paper", email.getStringExtra(Intent.EXTRA_SUBJECT));
		body = email.getStringExtra(Intent.EXTRA_TEXT);
		// Once push_token is removed, the push line shows UserPrefs.getUAChannelID instead.
		assertTrue(body.contains("Push Token:\n" + new UserPrefs(context).getUAChannelID() + "\n"));
		assertTrue(body.contains("Firebase Instance Id:\nfid-1\n"));
	}
}
