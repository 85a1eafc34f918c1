/*
 * Runs as a Robolectric test but works as a viewer. Each -Dscreen case opens one fragment through
 * the activity's FragmentManager. print then walks the fragment's view tree depth-first and writes
 * one line for each view that has text, a hint, loaded HTML or a content description. Views with
 * none of these print nothing, but their children are still visited.
 */
package com.calvabex.example;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.calvabex.activity.MFFragmentActivity;
import com.calvabex.fragments.AboutDialogFragment;
import com.calvabex.fragments.AboutFragment;
import com.calvabex.fragments.ISayFragment;
import com.calvabex.fragments.LocationPermissionDialogFragment;
import com.calvabex.utils.AppConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The README's start command: boots the app from the manifest, starts MFFragmentActivity, applies
 * the JSON config in the file -Dconfig names, opens the screen -Dscreen names (about, aboutDialog,
 * isay, location) as a calling app would, and prints what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowScreen
{
	@Test
	public void show() throws Exception
	{
		MFFragmentActivity activity = Robolectric.setupActivity(MFFragmentActivity.class);
		// The config is applied after the activity is created, so the opened screen sees the
		// file's values. A missing -Dconfig makes Paths.get throw before any screen opens.
		AppConfig.readFromJson(new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("config"))))));
		FragmentManager manager = activity.getSupportFragmentManager();
		String screen = System.getProperty("screen");
		View view;
		switch (screen)
		{
			case "about":
				// About is added as a full-content page on the back stack; the other three screens
				// are shown as dialogs under their tags.
				manager.beginTransaction().add(android.R.id.content, new AboutFragment(), AboutFragment.TAG).addToBackStack(null).commit();
				// Commits run later by default. Executing them here creates the fragment and its
				// view, so getView below is not null.
				manager.executePendingTransactions();
				view = manager.findFragmentByTag(AboutFragment.TAG).getView();
				break;
			case "aboutDialog":
				new AboutDialogFragment().show(manager, AboutDialogFragment.TAG);
				manager.executePendingTransactions();
				view = manager.findFragmentByTag(AboutDialogFragment.TAG).getView();
				break;
			case "isay":
				ISayFragment.newInstance(AppConfig.getISayTitle()).show(manager, ISayFragment.TAG);
				manager.executePendingTransactions();
				view = manager.findFragmentByTag(ISayFragment.TAG).getView();
				break;
			case "location":
				new LocationPermissionDialogFragment().show(manager, "LOCATION_PERMISSION_INFO");
				manager.executePendingTransactions();
				view = manager.findFragmentByTag("LOCATION_PERMISSION_INFO").getView();
				break;
			default:
				throw new IllegalArgumentException("-Dscreen is one of about, aboutDialog, isay, location");
		}
		// Runs any work still posted to the main thread before the tree is printed.
		ShadowLooper.idleMainLooper();
		System.out.println("== " + screen);
		print(view);
	}

	private static void print(View view)
	{
		// Views without an id print an empty name, because looking up the entry name of NO_ID
		// would throw.
		String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
		if (view instanceof WebView)
		{
			// Reads the HTML and the base URL last passed to loadDataWithBaseURL on this WebView.
			ShadowWebView.LoadDataWithBaseURL html = shadowOf((WebView) view).getLastLoadDataWithBaseURL();
			System.out.println(id + " (WebView, base " + html.baseUrl + "): " + html.data);
		} else if (view instanceof TextView)
		{
			CharSequence hint = ((TextView) view).getHint();
			System.out.println(id + ": " + ((TextView) view).getText() + (hint == null ? "" : " [" + hint + "]"));
		} else if (view.getContentDescription() != null)
		{
			System.out.println(id + ": (" + view.getContentDescription() + ")");
		}
		// WebView is itself a ViewGroup, so its children are walked too, after its own line.
		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
