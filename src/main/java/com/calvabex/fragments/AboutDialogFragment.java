/*
 * Shows configured about text in a WebView inside a title-less dialog with a transparent window
 * background, sized from dialog dimension resources. onCreateView inflates the layout and fills it
 * through setupAboutPage. That method turns plain text into linked HTML unless a resource flag
 * says the text is already HTML, picks a text size, and loads the page with the publisher website
 * as base URL. The window size is set again on resume and on every configuration change, since the
 * dimension resources may differ per configuration. The close button dismisses the dialog and the
 * logo opens a fixed web address.
 */
package com.calvabex.fragments;

import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.DialogFragment;

import com.calvabex.mflib_common.R;
import com.calvabex.ui.UIUtils;
import com.calvabex.utils.AppConfig;
import com.calvabex.utils.UserPrefs;
import com.calvabex.utils.Utils;

public class AboutDialogFragment extends DialogFragment implements View.OnClickListener {

    public static final String TAG = "ABOUT_DIALOG_FRAGMENT";
    private View mParentView = null;

    public AboutDialogFragment() {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParentView = inflater.inflate(R.layout.about, container, false);
        setupAboutPage();
        return mParentView;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // requestFeature only works before the window gets content, so the title is removed here
        // at dialog creation rather than after the view is attached.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    @Override
    public void onResume() {
        // This runs after the dialog has been shown in onStart, so this size replaces the default
        // dialog layout.
        int width = getResources().getDimensionPixelSize(R.dimen.dialogWidth);
        int height = getResources().getDimensionPixelSize(R.dimen.dialogHeight);
        getDialog().getWindow().setLayout(width, height);
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The dimensions are read again because a rotation can select different resource values
        // while the dialog stays open.
        int width = getResources().getDimensionPixelSize(R.dimen.dialogWidth);
        int height = getResources().getDimensionPixelSize(R.dimen.dialogHeight);
        getDialog().getWindow().setLayout(width, height);
        super.onConfigurationChanged(newConfig);
    }

    private void setupAboutPage() {
        UIUtils.setAppColor(mParentView.findViewById(R.id.close));

        mParentView.findViewById(R.id.whizLogo).setOnClickListener(this);
        mParentView.findViewById(R.id.close).setOnClickListener(this);

        String text;
        String aboutText;
        if (getResources().getBoolean(R.bool.aboutTextIsHtml)) {
            aboutText = AppConfig.getAboutText();
        } else {
            aboutText = AppConfig.getAboutText();
            // Each newline is doubled and each U+2028 line separator becomes a blank line, so
            // every source line turns into its own paragraph; for example "A\nB" becomes "A\n\nB"
            // and converts to two separate paragraph elements.
            text = aboutText.replaceAll("\n", "\n\n");
            text = text.replaceAll("\u2028", "\n\n");//U+2028
            Spannable spannable = new SpannableString(text);
            // Linkify marks web addresses, email addresses, phone numbers and map addresses as
            // link spans, which toHtml then writes out as anchors.
            Linkify.addLinks(spannable, Linkify.ALL);

            text = HtmlCompat.toHtml(spannable, HtmlCompat.TO_HTML_PARAGRAPH_LINES_INDIVIDUAL);
            aboutText = "<HTML><BODY><P>" + text + "</P></BODY></HTML>";
        }

        WebView webView = mParentView.findViewById(R.id.aboutText);

        int fontSize = new UserPrefs(getActivity()).getFontSize();
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        WebSettings webSettings = webView.getSettings();
        // A stored font size above 1 always wins; the tablet case below only applies when the
        // preference is 1 or less.
        if (fontSize > 1) {
            UIUtils.setWebViewTextSize(webSettings, fontSize);
        } else if (metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM && metrics.heightPixels == 1024 && metrics.widthPixels == 600) {
            //Text looks small on 160DPI 600x1024 PX tablets at the normal font size,
            //so use a larger size there
            UIUtils.setWebViewTextSize(webSettings, 4);
        }

        // The base URL lets relative links in the HTML resolve against the publisher site; an
        // empty or null setting falls back to the fixed address.
        text = AppConfig.getPublisherWebsite();
        if (TextUtils.isEmpty(text)) {
            text = "https://www.appmaker.example";
        }

        webView.loadDataWithBaseURL(text, aboutText, "text/html", "UTF-8", null);
    }

    public void onClick(View v) {
        // Both clickable views share this listener, so the view id selects the action; any other
        // id does nothing.
        int id = v.getId();
        if (id == R.id.close) {
            dismiss();
        } else if (id == R.id.whizLogo) {
            Utils.launchUrl(getActivity(), "https://www.appmaker.example", "");
        }
    }
}
