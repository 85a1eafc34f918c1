// Stand-in for Airship's PushManager (not served; not rebuilt): keeps the user-notifications flag,
// on until the user turns it off.
package com.urbanairship.push;

public class PushManager
{
	private volatile boolean userNotificationsEnabled = true;

	public void setUserNotificationsEnabled(boolean enabled)
	{
		// Kept only in memory here, whereas Airship stores this setting persistently.
		userNotificationsEnabled = enabled;
	}

	public boolean getUserNotificationsEnabled()
	{
		return userNotificationsEnabled;
	}
}
