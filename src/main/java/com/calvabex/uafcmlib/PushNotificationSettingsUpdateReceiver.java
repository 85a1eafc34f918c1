/*
 * Receives a broadcast whose action is the app's package name followed by
 * WHIZ_PUSH_SETTING_UPDATED, reads the boolean extra of that same name and passes it to Airship as
 * the user-notifications switch.
 */
package com.calvabex.uafcmlib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.urbanairship.UAirship;
import com.calvabex.utils.MFApp;

public class PushNotificationSettingsUpdateReceiver extends BroadcastReceiver
{

	public PushNotificationSettingsUpdateReceiver()
	{

	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if(intent!=null)
		{
			final String action = intent.getAction();
			if(action!=null)
			{
				try
				{
					// The action is built from the package name at run time, so the bare suffix
					// alone is ignored; a missing extra reads as false and turns notifications
					// off.
					if(action.equals(MFApp.getContext().getPackageName()+"WHIZ_PUSH_SETTING_UPDATED"))
					{
						boolean pushEnabled = intent.getBooleanExtra("WHIZ_PUSH_SETTING_UPDATED", false);
						UAirship.shared().getPushManager().setUserNotificationsEnabled(pushEnabled);
						Log.d("UA-Whiz", "push enabled: "+pushEnabled);
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}

	}
}
