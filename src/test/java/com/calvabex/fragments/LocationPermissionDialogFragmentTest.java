/*
 * Checks the location permission sheet. The second message must include the platform's
 * background-location option label. The terms and privacy links must open the configured URLs in a
 * WebView dialog and nothing while those URLs are unset. Each button must report once to the
 * listener and dismiss the sheet.
 */
package com.calvabex.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.calvabex.activity.MFFragmentActivity;
import com.calvabex.mflib_common.R;
import com.calvabex.utils.AppConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LocationPermissionDialogFragmentTest
{
	/**
	 * Field initialisers run for each test instance, so every test gets its own activity and
	 * zeroed counters.
	 */
	private final MFFragmentActivity activity = Robolectric.setupActivity(MFFragmentActivity.class);
	private final FragmentManager manager = activity.getSupportFragmentManager();
	/**
	 * Slot 0 counts positive answers and slot 1 counts negative ones.
	 */
	private final int[] answers = new int[2];

	private LocationPermissionDialogFragment showSheet()
	{
		LocationPermissionDialogFragment sheet = new LocationPermissionDialogFragment();
		sheet.setLocationPermissionDialogEventListener(new LocationPermissionDialogFragment.LocationPermissionEventListener()
		{
			@Override
			public void onPositiveButtonClicked()
			{
				answers[0]++;
			}

			@Override
			public void onNegativeButtonClicked()
			{
				answers[1]++;
			}
		});
		// Executing the transaction at once makes getView usable right after showSheet returns.
		sheet.show(manager, "LOCATION");
		manager.executePendingTransactions();
		return sheet;
	}

	private static String shownUrl()
	{
		AlertDialog page = ShadowAlertDialog.getLatestAlertDialog();
		// The link opens an AlertDialog whose view is a WebView; the shown URL is the last one
		// loaded into it.
		return shadowOf((WebView) shadowOf(page).getView()).getLastLoadedUrl();
	}

	@Test
	public void sheetExplainsOpensLinksAndReportsTheAnswer() throws Exception
	{
		LocationPermissionDialogFragment sheet = showSheet();
		// The expected text is the same format string filled with the platform's background
		// permission option label.
		assertEquals(activity.getString(R.string.locationMessage2, activity.getPackageManager().getBackgroundPermissionOptionLabel()),
				((TextView) sheet.getView().findViewById(R.id.tvMessage2)).getText().toString());

		sheet.getView().findViewById(R.id.tvTermsLink).performClick();
		// No terms URL is configured yet, so the click shows no dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Setting the URLs afterwards shows that the links read the config on each click, not when
		// the sheet was built.
		AppConfig.readFromJson(new JSONObject("{terms_conditions_url:'https://news.example/terms', privacy_policy_url:'https://news.example/privacy'}"));
		sheet.getView().findViewById(R.id.tvTermsLink).performClick();
		assertEquals("https://news.example/terms", shownUrl());
		sheet.getView().findViewById(R.id.tvPrivacyLink).performClick();
		assertEquals("https://news.example/privacy", shownUrl());

		sheet.getView().findViewById(R.id.btnShareLocation).performClick();
		manager.executePendingTransactions();
		// Sharing counts exactly one positive answer and no negative one.
		assertEquals(1, answers[0]);
		assertEquals(0, answers[1]);
		assertFalse(sheet.isAdded());

		// A fresh sheet is needed because the first one was dismissed; the counters carry over, so
		// each reaches 1.
		sheet = showSheet();
		sheet.getView().findViewById(R.id.btnCancel).performClick();
		manager.executePendingTransactions();
		assertEquals(1, answers[0]);
		assertEquals(1, answers[1]);
		assertFalse(sheet.isAdded());
	}
}
