/*
 * Reads and writes user fields in one private SharedPreferences file. Getters return null, or 1
 * for the font size, when a key is absent, and setters commit before returning.
 */
package com.calvabex.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's own data, in the WHIZ_USER_PREFS file.
 */
public class UserPrefs
{
	private static final String PREF_ID = "WHIZ_USER_PREFS";
	private final SharedPreferences prefs;

	public UserPrefs(Context context)
	{
		// Every instance opens the same file, so a value written through one instance is read by
		// any other.
		prefs = context.getSharedPreferences(PREF_ID, Context.MODE_PRIVATE);
	}

	public String getUserName()
	{
		return prefs.getString("user_name", null);
	}

	public void setUserName(String name)
	{
		// commit writes before returning, so a new UserPrefs sees the value at once, as
		// ISayFragmentTest relies on.
		prefs.edit().putString("user_name", name).commit();
	}

	public String getUserPhone()
	{
		return prefs.getString("user_phone", null);
	}

	public void setUserPhone(String phone)
	{
		prefs.edit().putString("user_phone", phone).commit();
	}

	public String getUserEmail()
	{
		return prefs.getString("user_email", null);
	}

	public void setUserEmail(String email)
	{
		prefs.edit().putString("user_email", email).commit();
	}

	/**
	 * 1 is the normal size.
	 */
	public int getFontSize()
	{
		// This step feeds the WebView zoom: AboutTest stores 3 here and expects a zoom of 150.
		return prefs.getInt("font_size", 1);
	}

	public String getPushToken()
	{
		return prefs.getString("push_token", null);
	}

	public String getFirebaseID()
	{
		return prefs.getString("firebase_id", null);
	}

	public String getUAChannelID()
	{
		return prefs.getString("ua_channel_id", null);
	}

	public void setUAChannelID(String channelId)
	{
		prefs.edit().putString("ua_channel_id", channelId).commit();
	}

	public void clearUserSections()
	{
		// Afterwards the user_sections key is absent from the file.
		prefs.edit().remove("user_sections").commit();
	}

	/**
	 * Null removes the stored ids.
	 */
	public void setMyHomeUserSectionIds(String ids)
	{
		prefs.edit().putString("myhome_section_ids", ids).commit();
	}
}
