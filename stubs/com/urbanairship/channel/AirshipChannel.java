// Stand-in for Airship's AirshipChannel (not served; not rebuilt): create() makes a fresh channel
// id and tells the listeners.
package com.urbanairship.channel;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class AirshipChannel
{
	private final List<AirshipChannelListener> listeners = new CopyOnWriteArrayList<>();

	public void addChannelListener(AirshipChannelListener listener)
	{
		listeners.add(listener);
	}

	public void create()
	{
		// A new random id on every call, while Airship's channel id comes from its server.
		String id = UUID.randomUUID().toString();
		for (AirshipChannelListener listener : listeners)
		{
			listener.onChannelCreated(id);
		}
	}
}
