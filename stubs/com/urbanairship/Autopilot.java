// Stand-in for Airship's Autopilot (Airship is not served, and a push service is not rebuilt):
// automaticTakeOff makes the Autopilot that the manifest's com.urbanairship.autopilot meta-data
// names and takes off when its options are not null.
package com.urbanairship;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

public abstract class Autopilot
{
	public static void automaticTakeOff(Application application)
	{
		try
		{
			String name = application.getPackageManager()
					.getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA)
					.metaData.getString("com.urbanairship.autopilot");
			Autopilot autopilot = (Autopilot) Class.forName(name).getDeclaredConstructor().newInstance();
			if (autopilot.createAirshipConfigOptions(application) != null)
			{
				// The options are not passed on: this takeOff takes only the autopilot, while
				// Airship takes off with them.
				UAirship.takeOff(autopilot);
			}
		} catch (ReflectiveOperationException | PackageManager.NameNotFoundException e)
		{
			throw new IllegalStateException("No autopilot", e);
		}
	}

	public abstract void onAirshipReady(UAirship airship);

	public abstract AirshipConfigOptions createAirshipConfigOptions(Context context);
}
