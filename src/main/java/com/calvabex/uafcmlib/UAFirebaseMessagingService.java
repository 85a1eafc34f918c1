/*
 * Handles Firebase token refreshes and incoming messages. A new token subscribes the app to the
 * UPDATE_CONFIG topic. A message from that topic only re-runs RemoteConfig.init and stops there.
 * Any other message is dropped when PushMessageHandler reports push disabled; otherwise its data
 * payload, if it has one, is handed to PushMessageHandler.sendNotification.
 */
package com.calvabex.uafcmlib;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.calvabex.pushnotification.PushMessageHandler;
import com.calvabex.utils.RemoteConfig;

public class UAFirebaseMessagingService extends FirebaseMessagingService
{
	private static final String TAG = "MyFirebaseMsgService";

	@Override
	public void onNewToken(String token)
	{
		super.onNewToken(token);
		FirebaseMessaging.getInstance().subscribeToTopic("UPDATE_CONFIG");
		Log.d(TAG, "onNewToken() " + token);
	}

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage)
	{
		Log.d(TAG, "onMessageReceived()");

		//check for configuration push notification
		if (remoteMessage != null) {
			String messageFrom = remoteMessage.getFrom();
			// The topic check comes before the push-enabled check, so configuration updates are
			// applied even when the user has turned push off.
			if (messageFrom != null && messageFrom.contains("UPDATE_CONFIG")){
				RemoteConfig.init();
				return;
			}
		}

		boolean pushEnabled = PushMessageHandler.isPushEnabled();
		if (!pushEnabled)
		{
			Log.d(TAG, "onMessageReceived() PUSH DISABLED BY USER");
			return;
		}

		if (remoteMessage.getData().size() > 0)
		{
			Log.d(TAG, "onMessageReceived(DATA): " + remoteMessage.getData());
			try
			{
				// Failures while building the notification are caught and printed so the service
				// call itself returns normally.
				PushMessageHandler.sendNotification(getApplicationContext(), remoteMessage);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		// A notification payload is only logged here; it is not passed to PushMessageHandler.
		if (remoteMessage.getNotification() != null)
		{
			Log.d(TAG, "onMessageReceived(NOTIFICATION) " + remoteMessage.getNotification().getBody());
		}
	}

}
