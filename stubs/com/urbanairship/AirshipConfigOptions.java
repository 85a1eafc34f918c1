// Stand-in for Airship's AirshipConfigOptions (not served; not rebuilt): holds what the Builder set.
package com.urbanairship;

public class AirshipConfigOptions
{
	public final String productionAppKey;
	public final String productionAppSecret;
	public final boolean inProduction;
	public final String fcmSenderId;
	public final int notificationIcon;
	public final String notificationChannel;

	private AirshipConfigOptions(Builder builder)
	{
		productionAppKey = builder.productionAppKey;
		productionAppSecret = builder.productionAppSecret;
		inProduction = builder.inProduction;
		fcmSenderId = builder.fcmSenderId;
		notificationIcon = builder.notificationIcon;
		notificationChannel = builder.notificationChannel;
	}

	public static class Builder
	{
		private String productionAppKey, productionAppSecret, fcmSenderId, notificationChannel;
		private boolean inProduction;
		private int notificationIcon;

		public Builder setProductionAppKey(String productionAppKey)
		{
			this.productionAppKey = productionAppKey;
			return this;
		}

		public Builder setProductionAppSecret(String productionAppSecret)
		{
			this.productionAppSecret = productionAppSecret;
			return this;
		}

		public Builder setInProduction(boolean inProduction)
		{
			this.inProduction = inProduction;
			return this;
		}

		public Builder setFcmSenderId(String fcmSenderId)
		{
			this.fcmSenderId = fcmSenderId;
			return this;
		}

		public Builder setNotificationIcon(int notificationIcon)
		{
			this.notificationIcon = notificationIcon;
			return this;
		}

		public Builder setNotificationChannel(String notificationChannel)
		{
			this.notificationChannel = notificationChannel;
			return this;
		}

		public AirshipConfigOptions build()
		{
			return new AirshipConfigOptions(this);
		}
	}
}
