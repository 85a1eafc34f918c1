/*
 * Small view helpers: a text colour taken from the configured scheme, a WebView zoom taken from a
 * font-size step, and a clear mark for text fields. The mark is kept in step by a text watcher and
 * acted on by a touch listener.
 */
package com.calvabex.ui;

import android.annotation.SuppressLint;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.webkit.WebSettings;
import android.widget.EditText;
import android.widget.TextView;

import com.calvabex.utils.AppConfig;

public class UIUtils
{
	public static void setAppColor(TextView textView)
	{
		textView.setTextColor(AppConfig.getAppColorScheme());
	}

	/**
	 * Size 1 is 100% and each step above it adds 25%.
	 */
	public static void setWebViewTextSize(WebSettings webSettings, int size)
	{
		// Example: size 3 gives 100 + 2 * 25 = 150, and size 0 would give 75.
		webSettings.setTextZoom(100 + (size - 1) * 25);
	}

	/**
	 * Shows a clear mark at the end of the field while it holds text. A tap on the mark empties it.
	 */
	@SuppressLint("ClickableViewAccessibility")
	public static void setEditTextClearButtonListener(final EditText editText)
	{
		editText.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// Index 2 of the relative drawables is the end slot, and resource 0 removes the
				// drawable. The mark therefore follows every edit, including the clear done below.
				editText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,
						s.length() > 0 ? android.R.drawable.ic_menu_close_clear_cancel : 0, 0);
			}
		});
		editText.setOnTouchListener((v, event) -> {
			// This acts only on a finger lift inside the end padding, which holds the mark, and
			// only while a mark is shown. Returning true consumes that touch, so the field does
			// not also handle it.
			if (event.getAction() == MotionEvent.ACTION_UP && editText.getCompoundDrawablesRelative()[2] != null
					&& event.getX() >= editText.getWidth() - editText.getTotalPaddingEnd())
			{
				editText.setText("");
				return true;
			}
			return false;
		});
	}
}
