/*
 * Checks push handling on the app that Robolectric starts from the manifest. It covers Airship
 * take-off and the stored channel id, Airship's config options, and the broadcast that turns user
 * notifications on and off. It also checks that data messages become notifications only while push
 * is on, and that config-topic messages and new tokens reload config or subscribe to config
 * updates instead.
 */
package com.calvabex.uafcmlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.calvabex.pushnotification.PushMessageHandler;
import com.calvabex.utils.AppConfigTest;
import com.calvabex.utils.MFApp;
import com.calvabex.utils.RemoteConfig;
import com.calvabex.utils.UserPrefs;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.urbanairship.AirshipConfigOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PushTest
{
	/**
	 * MFApp.onCreate has already run, so the static context is set when these fields are built.
	 */
	private final Context context = MFApp.getContext();
	private final NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	/**
	 * Built through Robolectric, so the service's lifecycle has run before onMessageReceived is
	 * called.
	 */
	private final UAFirebaseMessagingService service = Robolectric.setupService(UAFirebaseMessagingService.class);

	private static RemoteMessage message(String from, String... data)
	{
		Bundle bundle = new Bundle();
		bundle.putString("from", from);
		// data holds key, value pairs, so its length must be even; an odd length would read past
		// the end.
		for (int i = 0; i < data.length; i += 2)
		{
			bundle.putString(data[i], data[i + 1]);
		}
		return new RemoteMessage(bundle);
	}

	private void broadcastPushSetting(Boolean enabled)
	{
		// The action is the package name with the suffix appended directly, with no separator. The
		// extra uses the suffix alone as its key.
		Intent intent = new Intent(context.getPackageName() + "WHIZ_PUSH_SETTING_UPDATED");
		if (enabled != null)
		{
			intent.putExtra("WHIZ_PUSH_SETTING_UPDATED", enabled.booleanValue());
		}
		context.sendBroadcast(intent);
		// Delivers the broadcast to its receiver before the caller reads the setting.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void appStartTakesOffAndStoresTheChannelId()
	{
		String channelId = new UserPrefs(context).getUAChannelID();
		assertNotNull(channelId);
		// The channel id was stored during app start-up, before this test ran, and is 36
		// characters long.
		assertEquals(36, channelId.length());

		AirshipConfigOptions options = new UAAutoPilot().createAirshipConfigOptions(context);
		assertEquals(context.getString(R.string.uaAppKeyProduction), options.productionAppKey);
		assertEquals(context.getString(R.string.uaAppSecretProduction), options.productionAppSecret);
		// inProduction is false, even though the keys checked above are the production ones.
		assertFalse(options.inProduction);
		assertEquals(context.getString(R.string.fcmAppID), options.fcmSenderId);
		assertEquals(R.drawable.ic_stat_name, options.notificationIcon);
		// This matches PushMessageHandler's channel, so Airship and the handler post to one
		// channel.
		assertEquals("customChannel", options.notificationChannel);
	}

	@Test
	public void broadcastTurnsPushOnAndOff()
	{
		broadcastPushSetting(false);
		assertFalse(PushMessageHandler.isPushEnabled());
		broadcastPushSetting(true);
		assertTrue(PushMessageHandler.isPushEnabled());
		broadcastPushSetting(null);
		// A broadcast without the extra turns push off, so a missing value counts as false.
		assertFalse(PushMessageHandler.isPushEnabled());
	}

	@Test
	public void dataMessagesShowWhilePushIsOn()
	{
		broadcastPushSetting(true);
		service.onMessageReceived(message("123", "title", "Storm warning", "message", "Stay inside."));
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("Storm warning", shadowOf(notification).getContentTitle());
		assertEquals("Stay inside.", shadowOf(notification).getContentText());
		assertEquals("customChannel", notification.getChannelId());
		assertNotNull(notifications.getNotificationChannel("customChannel"));
		// A tap opens the app's launch activity.
		assertEquals(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).getComponent(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent());

		notifications.cancelAll();
		service.onMessageReceived(message("123", "message", "No title."));
		// With no title in the data, the app's label is used instead.
		assertEquals("Daily Paper", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentTitle());

		notifications.cancelAll();
		broadcastPushSetting(false);
		service.onMessageReceived(message("123", "title", "Quiet", "message", "Not shown."));
		// While push is off, a data message posts nothing.
		assertEquals(0, shadowOf(notifications).size());
	}

	@Test
	public void configMessageReloadsRemoteConfigAndShowsNothing()
	{
		FirebaseRemoteConfig.setServerValue("ccpa_enabled", "true");
		// A message from the UPDATE_CONFIG topic reloads Remote Config and posts nothing, even
		// though it carries a title and a message.
		service.onMessageReceived(message("/topics/UPDATE_CONFIG", "title", "Config", "message", "Reload."));
		assertTrue(RemoteConfig.isCCPAEnabled());
		assertEquals(0, shadowOf(notifications).size());
		// Puts the value back to false and reloads, so the switch is off again after this test.
		FirebaseRemoteConfig.setServerValue("ccpa_enabled", "false");
		RemoteConfig.init();
	}

	@Test
	public void newTokenSubscribesToConfigUpdates() throws Exception
	{
		AppConfigTest.restartWithNewFirebase();
		Robolectric.setupService(UAFirebaseMessagingService.class).onNewToken("token-2");
		// After a restart and a new token, the recorded topic operations must include the
		// UPDATE_CONFIG entry, so a new token leads to a config-update subscription.
		assertTrue(AppConfigTest.topicOperations("S!UPDATE_CONFIG").contains("S!UPDATE_CONFIG,"));
	}
}
