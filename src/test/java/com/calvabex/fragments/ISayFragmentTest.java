/*
 * Drives the feedback form shown as a dialog. It checks the prefill from user prefs, the
 * empty-comments check, the disclaimer before sending, the e-mail intent with and without a picked
 * photo, and how results for request 1 (photo pick) and request 2 (e-mail) toast or close the
 * form. It also covers the clear mark and the permission-then-choice flow of the photo button.
 */
package com.calvabex.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.calvabex.activity.MFFragmentActivity;
import com.calvabex.mflib_common.R;
import com.calvabex.utils.AppConfig;
import com.calvabex.utils.UserPrefs;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ISayFragmentTest
{
	private MFFragmentActivity activity;
	private ISayFragment form;

	@Before
	public void setUp() throws Exception
	{
		activity = Robolectric.setupActivity(MFFragmentActivity.class);
		// The user fields are stored before the form is created, so the form's fields open
		// prefilled with them.
		UserPrefs userPrefs = new UserPrefs(activity);
		userPrefs.setUserName("Ann");
		userPrefs.setUserPhone("555");
		userPrefs.setUserEmail("ann@mail.example");
		AppConfig.readFromJson(new JSONObject("{paper_name:'Daily', isay_email:'isay@news.example'}"));
		FragmentManager manager = activity.getSupportFragmentManager();
		form = ISayFragment.newInstance("Letters");
		form.show(manager, ISayFragment.TAG);
		// Runs the show transaction now and then idles the looper, so the form's view exists and
		// its dialog is laid out before any test reads it.
		manager.executePendingTransactions();
		ShadowLooper.idleMainLooper();
	}

	private String text(int id)
	{
		return ((TextView) form.getView().findViewById(id)).getText().toString();
	}

	/**
	 * Sends the form, agrees to the disclaimer and gives the e-mail that it starts.
	 */
	private Intent sendAndAgree()
	{
		// The disclaimer must name the configured paper. Accepting it and idling lets the e-mail
		// activity start, and the intent is read from the activity, which started it for a result.
		form.getView().findViewById(R.id.sendAction).performClick();
		AlertDialog disclaimer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(disclaimer).getMessage().toString().contains("grant the Daily permission"));
		disclaimer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		return shadowOf(activity).getNextStartedActivityForResult().intent;
	}

	@Test
	public void formSendsTheEmailAfterTheDisclaimer() throws Exception
	{
		assertTrue(ISayFragment.isShowing(activity));
		assertEquals("Letters", text(android.R.id.title));
		assertEquals("Ann", text(R.id.name));
		assertEquals("555", text(R.id.phone));
		assertEquals("ann@mail.example", text(R.id.email));

		// With empty comments, sending only toasts and shows no disclaimer.
		form.getView().findViewById(R.id.sendAction).performClick();
		assertEquals("Please enter comments", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		((EditText) form.getView().findViewById(R.id.name)).setText(" Bob ");
		((EditText) form.getView().findViewById(R.id.comments)).setText("A tree fell on Main Street.");
		// The name is padded with spaces here; the assertion below shows the form trims it and
		// saves it back to user prefs before sending.
		Intent email = sendAndAgree();
		assertEquals("Bob", new UserPrefs(activity).getUserName());
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertArrayEquals(new String[]{"isay@news.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
		// The subject combines the paper name and the form title as "paper (title)".
		assertEquals("Daily (Letters)", email.getStringExtra(Intent.EXTRA_SUBJECT));
		// The body puts one labelled field on each line, with the edited name and the prefilled
		// e-mail and phone.
		assertEquals("Sender Name: Bob\nEmail Id: ann@mail.example\nPhone#: 555\nComments: A tree fell on Main Street.",
				email.getStringExtra(Intent.EXTRA_TEXT));
		assertNull(email.getParcelableExtra(Intent.EXTRA_STREAM));

		// An 8 by 8 PNG written to a temp file stands in for a picked photo, so its Uri is a real
		// file the form can load.
		File photo = File.createTempFile("photo", ".png");
		try (FileOutputStream out = new FileOutputStream(photo))
		{
			android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
		ImageButton button = form.getView().findViewById(R.id.photo);
		Drawable placeholder = button.getDrawable();
		// A successful result for request 1 delivers the picked item's Uri to the form.
		form.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// Polls up to 100 times, 50 ms apart (about 5 s), because one main-looper idle does not
		// yet replace the placeholder. Sleeping between idles gives the load time to finish.
		for (int i = 0; i < 100 && button.getDrawable() == placeholder; i++)
		{
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertNotSame(placeholder, button.getDrawable());
		// Once a photo is picked, the next e-mail attaches its Uri as the stream extra.
		assertEquals(Uri.fromFile(photo), sendAndAgree().getParcelableExtra(Intent.EXTRA_STREAM));

		// A successful result for request 2 closes the form.
		form.onActivityResult(2, Activity.RESULT_OK, null);
		activity.getSupportFragmentManager().executePendingTransactions();
		assertFalse(ISayFragment.isShowing(activity));
	}

	@Test
	public void resultCodesCloseTheFormOrToast()
	{
		// Any result code that is neither OK nor CANCELED toasts an error for either request and
		// leaves the form open.
		form.onActivityResult(1, 5, null);
		assertEquals("Error selecting photo/video! Please try again...!!", ShadowToast.getTextOfLatestToast());
		form.onActivityResult(2, 5, null);
		assertEquals("Error sending email! Please try again...!!", ShadowToast.getTextOfLatestToast());
		activity.getSupportFragmentManager().executePendingTransactions();
		assertTrue(ISayFragment.isShowing(activity));

		// Cancelling the e-mail still toasts a sending message and closes the form.
		form.onActivityResult(2, Activity.RESULT_CANCELED, null);
		activity.getSupportFragmentManager().executePendingTransactions();
		assertEquals("Sending email!", ShadowToast.getTextOfLatestToast());
		assertFalse(ISayFragment.isShowing(activity));
	}

	@Test
	public void clearMarkEmptiesTheField()
	{
		EditText name = form.getView().findViewById(R.id.name);
		// The name was prefilled, so its clear mark is already showing.
		assertNotNull(name.getCompoundDrawablesRelative()[2]);
		// A lift at x = 1 lands at the start of the field, outside the end padding, so the text
		// stays.
		name.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		assertEquals("Ann", name.getText().toString());
		// A lift one pixel inside the right edge falls in the end padding, so the field is
		// cleared.
		name.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, name.getWidth() - 1, 1, 0));
		assertEquals("", name.getText().toString());
		// The text watcher removes the mark once the text is empty.
		assertNull(name.getCompoundDrawablesRelative()[2]);
	}

	@Test
	public void photoButtonAsksForPermissionThenForPhotoOrVideo()
	{
		// Without the storage permission, the first tap only requests it and shows no
		// photo-or-video choice.
		form.getView().findViewById(R.id.photo).performClick();
		assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
				shadowOf(activity).getLastRequestedPermission().requestedPermissions);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Takes whatever started activity is queued so far, so the read after the choice below
		// returns the chooser.
		shadowOf(activity).getNextStartedActivityForResult();

		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		form.getView().findViewById(R.id.photo).performClick();
		// The negative button of the choice picks video.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The chooser wraps the real pick intent in its EXTRA_INTENT extra.
		Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("video/*", pick.getType());
	}
}
