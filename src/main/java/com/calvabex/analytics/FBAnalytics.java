/*
 * Builds Facebook app events and logs them. EventBuilder collects string values into a Bundle
 * keyed by Param names, and build wraps the event name and that Bundle in an Event. logEvent
 * passes both to a new AppEventsLogger on the app context, which requires MFApp.onCreate to have
 * run.
 */
package com.calvabex.analytics;

import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.calvabex.utils.MFApp;

/**
 * Facebook app events.
 */
public class FBAnalytics
{
	public enum Param
	{
		AD_PROVIDER
	}

	public static class Event
	{
		final String name;
		final Bundle params;

		Event(String name, Bundle params)
		{
			this.name = name;
			this.params = params;
		}
	}

	public static class EventBuilder
	{
		private final String name;
		private final Bundle params = new Bundle();

		public EventBuilder(String name)
		{
			this.name = name;
		}

		public EventBuilder add(Param param, String value)
		{
			// The key is the enum constant's name, so AD_PROVIDER is stored under the key
			// "AD_PROVIDER".
			params.putString(param.name(), value);
			return this;
		}

		public Event build()
		{
			// The builder's Bundle is passed by reference, not copied, so add calls made after
			// build still change this Event's parameters.
			return new Event(name, params);
		}
	}

	public static void logEvent(Event event)
	{
		AppEventsLogger.newLogger(MFApp.getContext()).logEvent(event.name, event.params);
	}
}
