/*
 * Base activity for the library's screens, with a helper that shows short toasts from this
 * activity's context.
 */
package com.calvabex.activity;

import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

/**
 * The activity that hosts the library's screens.
 */
public class MFFragmentActivity extends FragmentActivity
{
	public void showToast(String text)
	{
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
}
