/*
 * Compares two comma-separated topic lists, the one AppConfig still holds and the incoming one,
 * and sends Firebase Messaging subscribe or unsubscribe calls for the difference only.
 */
package com.calvabex.fcm;

import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessaging;
import com.calvabex.utils.AppConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the Firebase topic subscriptions in step with the config's push_notification list.
 */
public class FCMTopicManager
{
	/**
	 * Subscribes to each topic that the previous list lacks and unsubscribes from each one that
	 * is gone. It runs before the new config is loaded, so AppConfig still holds the previous
	 * list. Null means no topics.
	 */
	public static void processNewTopics(String topics)
	{
		List<String> oldTopics = split(AppConfig.getPushNotificationConfig());
		List<String> newTopics = split(topics);
		FirebaseMessaging messaging = FirebaseMessaging.getInstance();
		// Example: an old list "a,b" and a new list "b,c" subscribe c and unsubscribe a, and b is
		// left untouched.
		for (String topic : newTopics)
		{
			if (!oldTopics.contains(topic))
			{
				messaging.subscribeToTopic(topic);
			}
		}
		// A null or blank new list makes this loop unsubscribe from every old topic.
		for (String topic : oldTopics)
		{
			if (!newTopics.contains(topic))
			{
				messaging.unsubscribeFromTopic(topic);
			}
		}
	}

	private static List<String> split(String topics)
	{
		List<String> list = new ArrayList<>();
		if (topics != null)
		{
			for (String topic : topics.split(","))
			{
				// Entries are trimmed and blanks dropped, so " a, ,b " gives [a, b]; duplicates
				// are kept as they are.
				topic = topic.trim();
				if (!TextUtils.isEmpty(topic))
				{
					list.add(topic);
				}
			}
		}
		return list;
	}
}
