// Stand-in for Airship's AirshipConfigOptions (not served; not rebuilt): holds what the Builder set.
package com.urbanairship;

public class AirshipConfigOptions
{
	public String productionAppKey;
	public String productionAppSecret;
	public boolean inProduction;
	public String fcmSenderId;
	public int notificationIcon;
	public String notificationChannel;

	public static class Builder
	{
		private final AirshipConfigOptions options = new AirshipConfigOptions();

		public Builder setProductionAppKey(String productionAppKey)
		{
			options.productionAppKey = productionAppKey;
			return this;
		}

		public Builder setProductionAppSecret(String productionAppSecret)
		{
			options.productionAppSecret = productionAppSecret;
			return this;
		}

		public Builder setInProduction(boolean inProduction)
		{
			options.inProduction = inProduction;
			return this;
		}

		public Builder setFcmSenderId(String fcmSenderId)
		{
			options.fcmSenderId = fcmSenderId;
			return this;
		}

		public Builder setNotificationIcon(int notificationIcon)
		{
			options.notificationIcon = notificationIcon;
			return this;
		}

		public Builder setNotificationChannel(String notificationChannel)
		{
			options.notificationChannel = notificationChannel;
			return this;
		}

		public AirshipConfigOptions build()
		{
			// Returns the one object the setters wrote, so later setter calls still change it.
			// Airship's build makes a new options object instead.
			return options;
		}
	}
}
