// Stand-in for Airship's UAirship (not served; not rebuilt): takeOff tells the autopilot that
// Airship is ready, then creates the channel.
package com.urbanairship;

import com.urbanairship.channel.AirshipChannel;
import com.urbanairship.push.PushManager;

public class UAirship
{
	private static UAirship shared;
	private final AirshipChannel channel = new AirshipChannel();
	private final PushManager pushManager = new PushManager();

	static void takeOff(Autopilot autopilot)
	{
		shared = new UAirship();
		autopilot.onAirshipReady(shared);
		shared.channel.create();
	}

	public static UAirship shared()
	{
		// This is null before takeOff here, whereas Airship's shared() throws when take-off never
		// began.
		return shared;
	}

	public AirshipChannel getChannel()
	{
		return channel;
	}

	public PushManager getPushManager()
	{
		return pushManager;
	}
}
