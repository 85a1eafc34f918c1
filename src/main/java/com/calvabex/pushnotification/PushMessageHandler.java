/*
 * Turns a data push message into a system notification on one fixed channel. It also exposes
 * Airship's user-notifications switch, which callers check before posting. Tapping the
 * notification reopens the app through its launch intent and clears the notification.
 */
package com.calvabex.pushnotification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.calvabex.uafcmlib.R;
import com.calvabex.utils.Utils;
import com.urbanairship.UAirship;

import java.util.Map;

/**
 * Shows data push messages as notifications.
 */
public class PushMessageHandler
{
	/**
	 * Airship is given the same channel id, as PushTest checks, so its notifications and these
	 * share one channel.
	 */
	private static final String CHANNEL_ID = "customChannel";

	/**
	 * Airship's user-notifications flag, which PushNotificationSettingsUpdateReceiver sets.
	 */
	public static boolean isPushEnabled()
	{
		return UAirship.shared().getPushManager().getUserNotificationsEnabled();
	}

	/**
	 * Posts a notification with the data's "title" (the app name when absent) and "message". A
	 * tap opens the app.
	 */
	public static void sendNotification(Context context, RemoteMessage remoteMessage)
	{
		Map<String, String> data = remoteMessage.getData();
		String appName = Utils.getAppName(context);
		String title = data.get("title");
		if (title == null)
		{
			title = appName;
		}

		NotificationManagerCompat manager = NotificationManagerCompat.from(context);
		// This runs on every message; creating a channel whose id already exists adds no second
		// channel. The channel takes the app label as its name.
		manager.createNotificationChannel(new NotificationChannelCompat.Builder(CHANNEL_ID,
				NotificationManagerCompat.IMPORTANCE_DEFAULT).setName(appName).build());

		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Request code 0 with the same launch intent makes all notifications share one
		// PendingIntent, which FLAG_UPDATE_CURRENT refreshes. FLAG_IMMUTABLE is required for apps
		// targeting Android 12 or later.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
				.setSmallIcon(R.drawable.ic_stat_name)
				.setContentTitle(title)
				.setContentText(data.get("message"))
				.setContentIntent(pendingIntent)
				.setAutoCancel(true);
		// The current time in milliseconds, cut to its low 32 bits, gives each notification its
		// own id, so a new message adds a notification instead of replacing the last one.
		manager.notify((int) System.currentTimeMillis(), builder.build());
	}
}
