/*
 * Holds the app's remote configuration. readFromJson stores each key of a config JSON object as a
 * string in the WHIZ_APP_PREFS shared preferences, adds derived entries for color scheme, paper
 * name and login, commits, then calls init. init loads those preferences into static fields,
 * choosing phone or tablet keys for ad and preroll entries, and the static getters return the
 * fields. Until init has run, getters return null, 0 or false; setPaperName updates both the
 * preference and its field.
 */
package com.calvabex.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

import com.calvabex.fcm.FCMTopicManager;
import com.calvabex.mflib_common.R;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class AppConfig
{
    /**
     * Name of the preference file that readFromJson clears and rewrites and that init reads.
     */
    private static final String PREF_ID = "WHIZ_APP_PREFS";
    /**
     * Cached string settings filled by init; each is null when its key was absent from the last
     * stored config.
     */
    private static String push_notification, banner_adcode, paper_name, about_text, publication_wsm_name,
            publisher_website, feedback_email, terms_conditions_url, privacy_policy_url, zipcode, login_stub_code,
            auth_stub_code, weather_url, login_url, authentication_url, authorization_url, timezone, copyright,
            google_analytics_key_android, google_analytics_key_rollup, isay_email, isay_title, search_url, search_product_code,
                                       login_type, paymeter_config_android, dfp_fullpage_portrait,
            phone_dfp_banner, phone_dfp_fullpage, dfp_foreground, native_ads, banner_ads, interstitial_ads, breakingnews_url,
            preroll_url_phone;

    private static String live_video_url, breakingnews_product_code, timeline,live_video_preroll_ad, alerts_table_url, forgot_password_url,
            login_help_url, faq_url, inapp_params, user_consent_screen, myhome, extra;
    /**
     * Filled through readInt, so a missing or non-numeric value becomes 0.
     */
    private static int photos_per_ad, ios_colorscheme, foreground_time_limit;
    /**
     * Filled through readBoolean, which accepts a stored boolean, the string "1" or a positive int
     * as true.
     */
    private static boolean
            android_inapp_parsing, dfp_ads, article_ads, offline_mode_enabled;

    /**
     * Replaces the stored configuration with this JSON object and reloads the cached fields;
     * returns false only when the object yields no key iterator, true otherwise.
     */
    public static boolean readFromJson(JSONObject json)
    {
        final Iterator<String> iterator = json.keys();
        if (iterator != null)
        {
	        Context context  = MFApp.getContext();

	        // Topic processing runs before the preferences are rewritten; isNull is true for both
	        // a missing key and a JSON null, and either passes null to FCMTopicManager.
	        if (json.isNull("push_notification"))
	        {
		        FCMTopicManager.processNewTopics(null);
	        }
	        else
	        {
		        String topics = json.optString("push_notification");
		        FCMTopicManager.processNewTopics(topics);
	        }

	        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_ID, Context.MODE_PRIVATE).edit();
            // Clearing and committing first means keys absent from the new JSON do not survive
            // from the previous config.
            editor.clear().commit();
            while (iterator.hasNext())
            {
                final String key = iterator.next();
                try
                {
                    // Each value is stored as its trimmed string form, so numbers, booleans and
                    // nested objects become strings; readInt and readBoolean later handle string
                    // forms, and a value that fails to read is skipped while the loop continues.
                    editor.putString(key, json.getString(key).trim());
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

	        //read hex color string and convert to integer
            boolean hasColor = false;
            int hexColor = 0;
            // Color.parseColor turns a string such as "#FF0000" into the ARGB int 0xFFFF0000; a
            // missing key or an unparsable string leaves hasColor false.
            if (!json.isNull("ios_colorscheme"))
            {
                try
                {
                    hexColor = Color.parseColor(json.getString("ios_colorscheme"));
                    hasColor = true;
                }catch (JSONException | IllegalArgumentException ignored)
                {
                }

            }
            if(hasColor)
            {
                // This int replaces the string the loop put under the same key, so readInt in init
                // takes the getInt path.
                editor.putInt("ios_colorscheme", hexColor);
            }else
            {
                // use default color if not set or not a valid color string
                hexColor = Color.parseColor(context.getResources().getString(R.string.defaultColorScheme));
                editor.putInt("ios_colorscheme", hexColor);
            }
	        // A missing or empty paper name falls back to the app name resource; a non-empty value
	        // stays as the loop stored it.
	        if(json.isNull("paper_name") ||
			        TextUtils.isEmpty(json.optString("paper_name")) )
	        {
		        editor.putString("paper_name",
			        context.getString(R.string.appName));
	        }


            // The login entry is a nested JSON string whose type decides which URLs are copied to
            // flat keys: whiz copies login_url, piano copies authentication_url and
            // authorization_url, and any other type stores only login_type. If a required key is
            // missing, getString throws and the remaining login puts are skipped, while earlier
            // puts stay in the editor.
            if (!json.isNull("login"))
            {
                try
                {
                    final String loginJsonString= json.getString("login");
                    if(!TextUtils.isEmpty(loginJsonString))
                    {
                        JSONObject login = new JSONObject(loginJsonString);
                        final String type = login.getString("type");
                        editor.putString("login_type", type);
                        if (type.equals("whiz"))
                        {
                            String url = login.getString("login_url");
                            editor.putString("login_url", url);
                        } else if (type.equals("piano"))
                        {
                            editor.putString("authentication_url", login.getString("authentication_url"));
                            editor.putString("authorization_url", login.getString("authorization_url"));
                        }
                    } else
                    {
                        // Drops the empty raw login string the loop stored.
                        editor.remove("login");
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }


            }

            // This commit must precede init, because init reads the values back from the
            // preference file rather than from the JSON.
            editor.commit();

            init();
            //clear stored user data when app data changes
	        try
	        {
		        // A missing or empty timeline clears the user's saved sections, so sections chosen
		        // under an older config are not reused.
		        if(json.isNull("timeline")
				        || TextUtils.isEmpty(json.getString("timeline")))
		        {
			        new UserPrefs(context).clearUserSections();
		        }
	        } catch (JSONException e)
	        {
		        e.printStackTrace();
	        }

	        try
	        {
		        if(json.isNull("myhome")
				        || TextUtils.isEmpty(json.getString("myhome")))
		        {
					// Likewise a missing or empty myhome resets the saved home section ids to
					// null.
					new UserPrefs(context).setMyHomeUserSectionIds(null);
		        }
	        } catch (JSONException e)
	        {
		        e.printStackTrace();
	        }
	        return true;
        }
        return false;
    }

    /**
     * Reads a flag that may be stored as a boolean, string or int. getBoolean throws
     * ClassCastException for other types; the string fallback treats only "1" as true (e.g. "1"
     * gives true, "0" or "true" gives false), and if getString also throws, the int fallback
     * counts any positive number as true, e.g. 2 gives true.
     */
    private static boolean readBoolean(SharedPreferences prefs, String key )
    {
        try
        {
            return prefs.getBoolean(key, false);
        }catch (ClassCastException e)
        {
            // value may have been stored as a string or an int

            try
            {
                String value = prefs.getString(key, null);
                return value !=null && value.equals("1");
            } catch (Exception e1)
            {
	            e1.printStackTrace();
                return prefs.getInt(key, 0) > 0;
            }
        }
    }

    /**
     * Reads an int that may be stored as a string: "5" gives 5, while a missing key or a
     * non-numeric string such as "abc" gives 0.
     */
    private static int readInt(SharedPreferences prefs, String key)
    {
        try
        {
            return prefs.getInt(key, 0);
        }catch (ClassCastException e)
        {
	        // value may have been stored as a string

            String value = prefs.getString(key, null);
            if(value !=null)
            {
                try
                {
                    return Integer.parseInt(value);
                }catch (NumberFormatException e1)
                {
	                e1.printStackTrace();
                }
            }
        }
        return 0;
    }

    /**
     * Reloads the cached fields from WHIZ_APP_PREFS; it must run after readFromJson commits and
     * before the getters are used, or the getters return null, 0 or false.
     */
    public static void init()
    {
	    Log.d("MF", "AppConfig.init()");
        Context context  = MFApp.getContext();
        SharedPreferences prefs = context.getSharedPreferences(PREF_ID, Context.MODE_PRIVATE);

        push_notification = prefs.getString("push_notification", null);
        photos_per_ad = readInt(prefs,"photos_per_ad");
        // On tablets the ipad_ key is read into the same field, so callers of the getter receive
        // the value for the current device type without checking it themselves.
        banner_adcode = prefs.getString(MFApp.isPhone()? "banner_adcode" : "ipad_banner_adcode", null);

        paper_name = prefs.getString("paper_name", null);
	    paper_name = prefs.getString("paper_name", null);


        about_text = prefs.getString("about_text", null);
        publication_wsm_name = prefs.getString("publication_wsm_name", null);
        publisher_website = prefs.getString("publisher_website", null);
        feedback_email = prefs.getString("feedback_email", null);
        terms_conditions_url = prefs.getString("terms_conditions_url", null);
        privacy_policy_url = prefs.getString("privacy_policy_url", null);

        zipcode = prefs.getString("zipcode", null);
        login_stub_code = prefs.getString("login_stub_code", null);
        auth_stub_code = prefs.getString("auth_stub_code", null);
        weather_url = prefs.getString("weather_url", null);
        login_url = prefs.getString("login_url", null);
        login_type = prefs.getString("login_type", null);
        authentication_url = prefs.getString("authentication_url", null);
        authorization_url = prefs.getString("authorization_url", null);
        timezone = prefs.getString("timezone", null);
        copyright = prefs.getString("copyright", null);
        google_analytics_key_android = prefs.getString("google_analytics_key_android", null);
        google_analytics_key_rollup = prefs.getString("google_analytics_key_rollup", null);
        isay_email = prefs.getString("isay_email", null);
        isay_title = prefs.getString("isay_title", null);
        search_url = prefs.getString("search_url", null);
        search_product_code = prefs.getString("search_product_code", null);
        android_inapp_parsing = readBoolean(prefs,"android_inapp_parsing");
        paymeter_config_android = prefs.getString("paymeter_config_android", null);
        // readFromJson stores this key as an int, so the getInt path normally applies and the
        // fallback covers a value written as a string.
        ios_colorscheme = readInt(prefs,"ios_colorscheme");
        dfp_ads = readBoolean(prefs,"dfp_ads");
        article_ads = readBoolean(prefs,"article_ads");
        phone_dfp_banner = prefs.getString(MFApp.isPhone()?"phone_dfp_banner":"ipad_dfp_banner", null);
        // On tablets the landscape key ipad_dfp_fullpage_landscape fills this field, while the
        // phone key carries no orientation.
        phone_dfp_fullpage = prefs.getString(MFApp.isPhone() ?"phone_dfp_fullpage":"ipad_dfp_fullpage_landscape", null);
        dfp_fullpage_portrait = prefs.getString(MFApp.isPhone() ?"dfp_fullpage_portrait":"ipad_dfp_fullpage_portrait", null);
        dfp_foreground = prefs.getString("dfp_foreground", null);
        foreground_time_limit = readInt(prefs, "foreground_time_limit");

        native_ads = prefs.getString("native_ads", null);
        banner_ads = prefs.getString("banner_ads", null);
        interstitial_ads = prefs.getString("interstitial_ads", null);

        // On tablets the preroll_url_ipad value is loaded into the field named for phones.
        preroll_url_phone = prefs.getString(MFApp.isPhone()?"preroll_url_phone":"preroll_url_ipad", null);
        breakingnews_url = prefs.getString("breakingnews_url", null);
        offline_mode_enabled = readBoolean(prefs,"offline_mode_enabled");

        live_video_url = prefs.getString("live_video_url", null);
        alerts_table_url = prefs.getString("alerts_table_url", null);
        live_video_preroll_ad = prefs.getString("live_video_preroll_ad", null);
        breakingnews_product_code = prefs.getString("breakingnews_product_code", null);
        timeline = prefs.getString("timeline", null);
        forgot_password_url = prefs.getString("forgot_password_url", null);
        login_help_url = prefs.getString("login_help_url", null);
        faq_url = prefs.getString("faq_url", null);
        inapp_params = prefs.getString("inapp_params", null);
        user_consent_screen = prefs.getString("user_consent_screen", null);
        myhome = prefs.getString("myhome", null);
        extra = prefs.getString("extra", null);
    }

    /**
     * Raw push_notification string as last loaded; readFromJson passes the same value straight to
     * FCMTopicManager.
     */
    public static String getPushNotificationConfig()
    {
        return push_notification;
    }

    public static int getPhotosPerAd(){
        return photos_per_ad;
    }

    public static String getBannerAdCode()
    {
        return banner_adcode;
    }

    public static String getPaperName()
    {
        return paper_name;
    }
	
	/**
	 * Writes the name to the preference file and the field together, so it lasts across restarts
	 * until the next readFromJson clears the file and falls back to the config or app name.
	 */
	public static void setPaperName(String paperName)
    {
        SharedPreferences.Editor editor = MFApp.getContext().getSharedPreferences(PREF_ID, Context.MODE_PRIVATE).edit();
        editor.putString("paper_name", paperName);
        editor.commit();
        paper_name = paperName;
    }

    public static String getAboutText()
    {
        return about_text;
    }

    public static String getPubWsmName()
    {
        return publication_wsm_name;
    }

    public static String getPublisherWebsite()
    {
        return publisher_website;
    }

    public static String getFeedbackEmail()
    {
        return feedback_email;
    }

    public static String getTermsConditionsUrl()
    {
        return terms_conditions_url;
    }

    public static String getPrivacyPolicyUrl()
    {
        return privacy_policy_url;
    }
   
    public static String getZipCode()
    {
        return zipcode;
    }

    public static String getLoginStubCode()
    {
        return login_stub_code;
    }

    public static String getAuthStubCode()
    {
        return auth_stub_code;
    }

    public static String getWeatherUrl()
    {
        return weather_url;
    }

    public static String getLoginUrl()
    {
        return login_url;
    }

    public static String getLoginType()
    {
        return login_type;
    }

    public static String getAuthenticationUrl()
    {
        return authentication_url;
    }

    public static String getAuthorizationUrl()
    {
        return authorization_url;
    }

    public static String getTimeZone()
    {
        return timezone;
    }

    public static String getCopyright()
    {
        return copyright;
    }

    public static String getGoogleAnalyticsKey()
    {
        return google_analytics_key_android;
    }

    public static String getGoogleAnalyticsKeyRollup()
    {
        return google_analytics_key_rollup;
    }

    public static String getISayEmail()
    {
        return isay_email;
    }

    public static String getISayTitle()
    {
        return isay_title;
    }

    public static String getSearchUrl()
    {
        return search_url;
    }

    public static String getSearchProductCode()
    {
        return search_product_code;
    }

    /**
     * True only when android_inapp_parsing was stored in a form readBoolean accepts as true.
     */
    public static boolean useInAppParsing()
    {
        return android_inapp_parsing;
    }

    public static String getPaymeterConfig()
    {
        return paymeter_config_android;
    }

    /**
     * Returns an ARGB color int taken from the config or the default resource, or 0 before init
     * has run.
     */
    public static int getAppColorScheme(){
        return ios_colorscheme;
    }

    public static boolean useDfpAds()
    {
        return dfp_ads;
    }

    public static boolean showArticleAds()
    {
        return article_ads;
    }

    public static String getDfpBannerAd()
    {
        return phone_dfp_banner;
    }

    /**
     * Holds the phone full-page value on phones and the landscape value on tablets.
     */
    public static String getDfpFullPageAdLandscape()
    {
        return phone_dfp_fullpage;
    }
    public static String getDfpFullPagePortraitAd()
    {
        return dfp_fullpage_portrait;
    }

    public static String getDfpForegroundAd()
    {
        return dfp_foreground;
    }

    /**
     * 0 when the key is missing or not a number.
     */
    public static int getForegroundTimeLimit()
    {
        return foreground_time_limit;
    }

    public static String getNativeAds()
    {
        return native_ads;
    }

    public static String getBannerAds()
    {
        return banner_ads;
    }

    public static String getInterstitialAds()
    {
        return interstitial_ads;
    }

    /**
     * Returns the tablet preroll URL on tablets despite the field name.
     */
    public static String getPrerollUrl()
    {
        return preroll_url_phone;
    }

    public static String getBreakingNewsUrl()
    {
        return breakingnews_url;
    }

    public static boolean isOfflineModeEnabled()
    {
        return offline_mode_enabled;
    }
    public static String getLiveVideoUrl()
    {
        return live_video_url;
    }
    public static String getAlertTableUrl()
    {
        return alerts_table_url;
    }
    public static String getLiveVideoPrerollAd()
    {
        return live_video_preroll_ad;
    }
    public static String getBreakingNewsProductCode()
    {
        return breakingnews_product_code;
    }
    public static String getTimeline()
    {
        return timeline;
    }

    public static String getForgotPasswordUrl()
    {
        return forgot_password_url;
    }
    public static String getLoginHelpUrl()
    {
        return login_help_url;
    }

    public static String getFaqUrl()
    {
        return faq_url;
    }
	/**
	 * Returns the raw inapp_params string as stored; no parsing happens here.
	 */
	public static String getIAPconfig()
    {
        return inapp_params;
    }

    public static String getUserConsentScreen()
    {
        return user_consent_screen;
    }

    /**
     * null here after a readFromJson without myhome, matching the reset of the user's home section
     * ids.
     */
    public static String getMyHomeConfig()
    {
        return myhome;
    }

	/**
	 * Raw extra string, passed through unchanged from the config.
	 */
	public static String getExtra()
	{
		return extra;
	}
}
