// Stand-in for Airship's AirshipChannelListener (not served; not rebuilt).
package com.urbanairship.channel;

public interface AirshipChannelListener
{
	void onChannelCreated(String channelId);

	void onChannelUpdated(String channelId);
}
