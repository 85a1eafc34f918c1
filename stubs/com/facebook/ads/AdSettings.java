// Stand-in for Facebook Audience Network's AdSettings (the served 5.8.0 lacks these members): it
// hands the data processing options on to the served Facebook SDK, which keeps the last ones set.
package com.facebook.ads;

import com.facebook.FacebookSdk;

public class AdSettings
{
	public static void setDataProcessingOptions(String[] options)
	{
		FacebookSdk.setDataProcessingOptions(options);
	}

	public static void setDataProcessingOptions(String[] options, int country, int state)
	{
		FacebookSdk.setDataProcessingOptions(options, country, state);
	}
}
