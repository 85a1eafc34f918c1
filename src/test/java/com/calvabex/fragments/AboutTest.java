/*
 * Checks both forms of the about screen: a full page added to the back stack and a dialog. Both
 * must show the configured paper name, colour and HTML about text, follow the stored font size,
 * and close from their close control. Each test starts from a freshly created activity and the
 * config set in setUp.
 */
package com.calvabex.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.calvabex.activity.MFFragmentActivity;
import com.calvabex.mflib_common.R;
import com.calvabex.utils.AppConfig;
import com.calvabex.utils.MFApp;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class AboutTest
{
	private MFFragmentActivity activity;
	private FragmentManager manager;

	@Before
	public void setUp() throws Exception
	{
		activity = Robolectric.setupActivity(MFFragmentActivity.class);
		manager = activity.getSupportFragmentManager();
		// The about text has two lines and the second ends in a URL, so assertAboutText can check
		// both the paragraph split and the link creation.
		AppConfig.readFromJson(new JSONObject("{about_text:'Our paper.\\nSee https://news.example/about', paper_name:'Daily',"
				+ " publisher_website:'https://news.example', ios_colorscheme:'#00FF00'}"));
	}

	private static void assertAboutText(View page)
	{
		ShadowWebView.LoadDataWithBaseURL html = shadowOf((WebView) page.findViewById(R.id.aboutText)).getLastLoadDataWithBaseURL();
		assertEquals("https://news.example", html.baseUrl);
		// Each text line becomes its own left-to-right paragraph, and the URL is turned into an
		// anchor whose text is the URL. The base URL comes from publisher_website.
		assertTrue(html.data.startsWith("<HTML><BODY><P><p dir=\"ltr\""));
		assertTrue(html.data.contains(">Our paper.</p>"));
		assertTrue(html.data.contains("See <a href=\"https://news.example/about\">https://news.example/about</a></p>"));
	}

	@Test
	public void aboutPageShowsTheConfiguredText()
	{
		// Written straight into the user prefs file before the fragment is created, so the page
		// reads step 3 when it sets its WebView zoom.
		MFApp.getContext().getSharedPreferences("WHIZ_USER_PREFS", Context.MODE_PRIVATE).edit().putInt("font_size", 3).commit();
		manager.beginTransaction().add(android.R.id.content, new AboutFragment(), AboutFragment.TAG).addToBackStack(null).commit();
		manager.executePendingTransactions();
		View page = manager.findFragmentByTag(AboutFragment.TAG).getView();

		assertEquals("Daily", ((TextView) page.findViewById(R.id.pubName)).getText().toString());
		// A six-digit hex colour parses to an opaque colour, so the expected int carries a full
		// alpha byte.
		assertEquals(0xFF00FF00, ((TextView) page.findViewById(R.id.close)).getCurrentTextColor());
		// Step 3 gives 100 + (3 - 1) * 25 = 150.
		assertEquals(150, ((WebView) page.findViewById(R.id.aboutText)).getSettings().getTextZoom());
		assertAboutText(page);

		page.findViewById(R.id.whizLogo).performClick();
		Intent site = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		// The logo opens a fixed site in an outside browser through ACTION_VIEW.
		assertEquals("https://www.appmaker.example", site.getDataString());

		page.findViewById(R.id.close).performClick();
		manager.executePendingTransactions();
		// Close pops the back stack, so no fragment remains under the tag.
		assertNull(manager.findFragmentByTag(AboutFragment.TAG));
	}

	@Test
	public void aboutDialogShowsTheTextAtTheDialogSize()
	{
		AboutDialogFragment dialog = new AboutDialogFragment();
		dialog.show(manager, AboutDialogFragment.TAG);
		manager.executePendingTransactions();
		// Lets the dialog's posted work run, so its window size is final before it is read.
		ShadowLooper.idleMainLooper();

		WindowManager.LayoutParams size = dialog.getDialog().getWindow().getAttributes();
		assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.dialogWidth), size.width);
		assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.dialogHeight), size.height);
		// No font size is stored in this test, so the default step 1 gives 100.
		assertEquals(100, ((WebView) dialog.getView().findViewById(R.id.aboutText)).getSettings().getTextZoom());
		assertAboutText(dialog.getView());

		dialog.getView().findViewById(R.id.close).performClick();
		manager.executePendingTransactions();
		assertFalse(dialog.isAdded());
	}
}
