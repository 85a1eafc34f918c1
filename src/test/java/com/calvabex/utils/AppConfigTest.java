/*
 * Robolectric tests that feed server-style JSON to AppConfig.readFromJson and check its getters,
 * the user preference keys it keeps or clears, the Firebase topic subscriptions it keeps in step
 * with push_notification, and what application start restores from WHIZ_APP_PREFS. Every test uses
 * MFApp's shared context, and AppConfig keeps its values between calls, so several tests read a
 * second config to see how it replaces the first. The topic test must call restartWithNewFirebase
 * before its first read, then poll with topicOperations, because Firebase fills its queue in the
 * background.
 */
package com.calvabex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import com.calvabex.mflib_common.R;
import com.google.firebase.FirebaseApp;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppConfigTest
{
	private final Context context = MFApp.getContext();
	/**
	 * AppConfig is expected either to keep or to clear the user_sections and myhome_section_ids
	 * keys in this store.
	 */
	private final SharedPreferences userPrefs = context.getSharedPreferences("WHIZ_USER_PREFS", Context.MODE_PRIVATE);

	/**
	 * Starts the app again as a new process would, Firebase included: Firebase's default app and
	 * its topic store outlive a test here, and with them the preferences of that test's context.
	 */
	public static void restartWithNewFirebase() throws ReflectiveOperationException
	{
		FirebaseApp.clearInstancesForTest();
		// Reflection reaches TopicsStore's private static weak reference, and nulling it makes
		// Firebase build a new store instead of reusing the one tied to the last test's context.
		Field topicsStore = Class.forName("com.google.firebase.messaging.TopicsStore").getDeclaredField("topicsStoreWeakReference");
		topicsStore.setAccessible(true);
		topicsStore.set(null, null);
		// This must come after both resets, or the start code would set Firebase up again only for
		// the clearing to drop it.
		RuntimeEnvironment.getApplication().onCreate();
	}

	/**
	 * Firebase's queue of topic operations ("S!name" subscribe, "U!name" unsubscribe), once it
	 * holds every operation given.
	 */
	public static String topicOperations(String... operations) throws InterruptedException
	{
		String queue = "";
		// Polls up to 100 times, 50 ms apart, so for about 5 seconds at most. On timeout it still
		// returns the last queue it read, and the caller's assertion then fails on it.
		for (int i = 0; i < 100; i++)
		{
			queue = FirebaseApp.getInstance().getApplicationContext()
					.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE)
					.getString("topic_operation_queue", "");
			boolean all = true;
			for (String operation : operations)
			{
				// The trailing comma stops "S!cfgA" from matching inside a longer name such as
				// "S!cfgAB,".
				all &= queue.contains(operation + ",");
			}
			if (all)
			{
				break;
			}
			Thread.sleep(50);
			// Lets tasks posted to the main looper run between polls, since work that a test
			// thread sleeps through may otherwise never reach the queue.
			ShadowLooper.idleMainLooper();
		}
		return queue;
	}

	@Test
	public void appliesServerConfig() throws Exception
	{
		// These keys are seeded so the asserts below can show that a config with non-empty
		// timeline and myhome leaves them alone.
		userPrefs.edit().putString("user_sections", "s").putString("myhome_section_ids", "m").commit();
		// Notable inputs: paper_name has spaces around it, dfp_ads is '1', article_ads is 'true',
		// and login is a JSON object encoded as a string.
		AppConfig.readFromJson(new JSONObject("{paper_name:' Daily ', ios_colorscheme:'#FF0000', photos_per_ad:3,"
				+ " dfp_ads:'1', article_ads:'true', push_notification:'news,sports', banner_adcode:'phoneBanner',"
				+ " ipad_banner_adcode:'tabletBanner', login:'{\"type\":\"whiz\",\"login_url\":\"https://login.example\"}',"
				+ " timeline:'t', myhome:'h'}"));

		assertEquals("Daily", AppConfig.getPaperName());
		// A six-digit "#FF0000" is parsed with an opaque alpha of FF, giving 0xFFFF0000.
		assertEquals(0xFFFF0000, AppConfig.getAppColorScheme());
		assertEquals(3, AppConfig.getPhotosPerAd());
		assertTrue(AppConfig.useDfpAds());
		// dfp_ads '1' reads as true while article_ads 'true' reads as false, so the two flags are
		// not parsed alike.
		assertFalse(AppConfig.showArticleAds());
		assertEquals("news,sports", AppConfig.getPushNotificationConfig());
		// The default qualifiers are those of a phone, so banner_adcode is picked over
		// ipad_banner_adcode.
		assertEquals("phoneBanner", AppConfig.getBannerAdCode());
		assertEquals("whiz", AppConfig.getLoginType());
		assertEquals("https://login.example", AppConfig.getLoginUrl());
		// With login type whiz, login_url comes back and the authentication url stays null.
		assertNull(AppConfig.getAuthenticationUrl());
		assertEquals("s", userPrefs.getString("user_sections", null));
		assertEquals("m", userPrefs.getString("myhome_section_ids", null));

		AppConfig.setPaperName("Evening");
		assertEquals("Evening", AppConfig.getPaperName());
		AppConfig.init();
		// Calling init after setPaperName does not restore the server's name.
		assertEquals("Evening", AppConfig.getPaperName());
	}

	@Test
	public void fallsBackAndClearsUserData() throws Exception
	{
		userPrefs.edit().putString("user_sections", "s").putString("myhome_section_ids", "m").commit();
		AppConfig.readFromJson(new JSONObject("{paper_name:'', about_text:'gone', timeline:'', login:''}"));
		// This second read drops the about_text that the first one set, so each config replaces
		// the last instead of merging with it.
		AppConfig.readFromJson(new JSONObject("{paper_name:''}"));

		// An empty paper_name falls back to the appName resource, and an absent colour falls back
		// to defaultColorScheme.
		assertEquals(context.getString(R.string.appName), AppConfig.getPaperName());
		assertEquals(Color.parseColor(context.getString(R.string.defaultColorScheme)), AppConfig.getAppColorScheme());
		assertNull(AppConfig.getAboutText());
		assertNull(AppConfig.getLoginType());
		assertNull(userPrefs.getString("user_sections", null));
		assertNull(userPrefs.getString("myhome_section_ids", null));

		// Without its '#', the colour is not taken and the default stays.
		AppConfig.readFromJson(new JSONObject("{paper_name:'Daily', ios_colorscheme:'FF0000'}"));
		assertEquals("Daily", AppConfig.getPaperName());
		assertEquals(Color.parseColor(context.getString(R.string.defaultColorScheme)), AppConfig.getAppColorScheme());
	}

	@Test
	public void loginTypePicksTheStoredUrls() throws Exception
	{
		// With type piano, the authentication and authorization urls are kept and login_url is
		// dropped. With type sso, below, none of the three urls is kept.
		AppConfig.readFromJson(new JSONObject("{login:'{\"type\":\"piano\",\"login_url\":\"https://l.example\","
				+ "\"authentication_url\":\"https://authn.example\",\"authorization_url\":\"https://authz.example\"}'}"));
		assertEquals("piano", AppConfig.getLoginType());
		assertEquals("https://authn.example", AppConfig.getAuthenticationUrl());
		assertEquals("https://authz.example", AppConfig.getAuthorizationUrl());
		assertNull(AppConfig.getLoginUrl());

		AppConfig.readFromJson(new JSONObject("{login:'{\"type\":\"sso\",\"login_url\":\"https://l.example\"}'}"));
		assertEquals("sso", AppConfig.getLoginType());
		assertNull(AppConfig.getLoginUrl());
		assertNull(AppConfig.getAuthenticationUrl());
	}

	@Test
	@Config(qualifiers = "sw600dp")
	public void tabletsReadTheTabletKeys() throws Exception
	{
		AppConfig.readFromJson(new JSONObject("{banner_adcode:'phoneBanner', ipad_banner_adcode:'tabletBanner',"
				+ " phone_dfp_banner:'phoneDfp', ipad_dfp_banner:'tabletDfp'}"));
		assertFalse(MFApp.isPhone());
		assertEquals("tabletBanner", AppConfig.getBannerAdCode());
		assertEquals("tabletDfp", AppConfig.getDfpBannerAd());
	}

	@Test
	public void topicSubscriptionsFollowTheConfig() throws Exception
	{
		restartWithNewFirebase();
		// ' cfgB', with its space, still gives "S!cfgB", so names are trimmed after the split on
		// commas.
		AppConfig.readFromJson(new JSONObject("{push_notification:'cfgA, cfgB'}"));
		assertTrue(topicOperations("S!cfgA", "S!cfgB").endsWith("S!cfgA,S!cfgB,"));

		// Going from cfgA and cfgB to cfgB and cfgC subscribes to cfgC first and then unsubscribes
		// from cfgA. cfgB is in both sets and gets nothing new in the queue's tail.
		AppConfig.readFromJson(new JSONObject("{push_notification:'cfgB,cfgC'}"));
		assertTrue(topicOperations("S!cfgC", "U!cfgA").endsWith("S!cfgC,U!cfgA,"));

		// A config with no push_notification unsubscribes from every topic still held.
		AppConfig.readFromJson(new JSONObject("{}"));
		assertTrue(topicOperations("U!cfgB", "U!cfgC").endsWith("U!cfgB,U!cfgC,"));
	}

	@Test
	public void appStartRestoresTheStoredConfig()
	{
		// Here ios_colorscheme is stored as an int, while the server JSON gives it as a string.
		context.getSharedPreferences("WHIZ_APP_PREFS", Context.MODE_PRIVATE).edit()
				.putString("paper_name", "Stored Paper").putInt("ios_colorscheme", 0xFF00FF00).commit();
		RuntimeEnvironment.getApplication().onCreate();
		assertEquals("Stored Paper", AppConfig.getPaperName());
		assertEquals(0xFF00FF00, AppConfig.getAppColorScheme());
	}
}
