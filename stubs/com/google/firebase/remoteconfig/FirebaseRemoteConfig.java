// Stand-in for Firebase Remote Config (not served): the server side holds the values that a test
// or the example sets with setServerValue; fetchAndActivate copies them to the active values,
// which stay until the next fetch.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig
{
	private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();
	private static final Map<String, String> server = new HashMap<>();
	private final Map<String, String> active = new HashMap<>();

	public static FirebaseRemoteConfig getInstance()
	{
		return instance;
	}

	public static synchronized void setServerValue(String key, String value)
	{
		server.put(key, value);
	}

	public Task<Boolean> fetchAndActivate()
	{
		synchronized (FirebaseRemoteConfig.class)
		{
			active.clear();
			active.putAll(server);
		}
		// Always true and done at once, while Firebase's task finishes later and is true only when
		// new values were activated.
		return Tasks.forResult(true);
	}

	public boolean getBoolean(String key)
	{
		synchronized (FirebaseRemoteConfig.class)
		{
			return Boolean.parseBoolean(active.get(key));
		}
	}
}
