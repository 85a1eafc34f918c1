/*
 * Supplies Airship's takeoff configuration and, once Airship is ready, keeps its channel id saved
 * in user preferences. createAirshipConfigOptions builds the options from string, boolean and
 * drawable resources. onAirshipReady then registers a channel listener that writes each created or
 * updated channel id through UserPrefs. CCPAHelper reads that stored id back when no push token is
 * stored.
 */
package com.calvabex.uafcmlib;

import android.content.Context;
import android.util.Log;

import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.Autopilot;
import com.urbanairship.UAirship;
import com.urbanairship.channel.AirshipChannelListener;
import com.calvabex.utils.MFApp;
import com.calvabex.utils.UserPrefs;

public class UAAutoPilot extends Autopilot
{
	String TAG = "UAAutoPilot";

	@Override
	public void onAirshipReady(UAirship airship)
	{
		try
		{
			Log.w(TAG, "onAirshipReady() " + airship.toString());

			// Both callbacks store the id the same way, so the preference holds the most recent id
			// whether the channel was new or changed.
			UAirship.shared().getChannel().addChannelListener(new AirshipChannelListener()
			{
				@Override
				public void onChannelCreated(String channelId)
				{
					Log.w(TAG, "onChannelCreated() " + channelId);
					UserPrefs pref = new UserPrefs(MFApp.getContext());
					pref.setUAChannelID(channelId);
				}

				@Override
				public void onChannelUpdated(String channelId)
				{
					Log.w(TAG, "onChannelUpdated() " + channelId);
					UserPrefs pref = new UserPrefs(MFApp.getContext());
					pref.setUAChannelID(channelId);
				}
			});

		} catch (Exception e)
		{
			e.printStackTrace();
			Log.w(TAG, "onAirshipReady(): Exception" + e.getMessage());
		}

	}

	@Override
	public AirshipConfigOptions createAirshipConfigOptions(Context context)
	{
		try
		{
			String ProductionAppKey = context.getString(R.string.uaAppKeyProduction);
			String ProductionAppSecret = context.getString(R.string.uaAppSecretProduction);
			// The inProduction resource picks whether Airship runs in production mode; only
			// production key and secret are supplied here.
			boolean InProduction = context.getResources().getBoolean(R.bool.inProduction);

			AirshipConfigOptions options = new AirshipConfigOptions.Builder()
					.setProductionAppKey(ProductionAppKey)
					.setProductionAppSecret(ProductionAppSecret)
					.setInProduction(InProduction)
					.setFcmSenderId(context.getString(R.string.fcmAppID))
					.setNotificationIcon(R.drawable.ic_stat_name)
					.setNotificationChannel("customChannel")
					.build();
			Log.w(TAG, "createAirshipConfigOptions() TakeOff");

			return options;


		} catch (Exception e)
		{
			e.printStackTrace();
			Log.w(TAG, "createAirshipConfigOptions(): Exception" + e.getMessage());
		}
		// Reached only when reading a resource or building the options throws; the caller then
		// receives null instead of options.
		return null;
	}
}
