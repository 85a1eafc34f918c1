/*
 * Fills the shared about layout as a full fragment page rather than a dialog, with the paper name
 * shown above the text. setupAboutPage converts plain about text to paragraph HTML with linked
 * addresses unless a resource flag marks it as HTML already. It then chooses a WebView text size
 * from the user preference or the screen and loads the page with the publisher website as base
 * URL. Close goes through the hosting activity's back handling and the logo opens a fixed web
 * address.
 */
package com.calvabex.fragments;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;

import com.calvabex.mflib_common.R;
import com.calvabex.ui.UIUtils;
import com.calvabex.utils.AppConfig;
import com.calvabex.utils.UserPrefs;
import com.calvabex.utils.Utils;

public class AboutFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = "ABOUT_PAGE_FRAGMENT";
    private View mParentView = null;

    public AboutFragment() {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParentView = inflater.inflate(R.layout.about, container, false);
        setupAboutPage();
        return mParentView;
    }

    private void setupAboutPage() {
        UIUtils.setAppColor(mParentView.findViewById(R.id.close));

        TextView pubName = mParentView.findViewById(R.id.pubName);
        String paperName = AppConfig.getPaperName();
        // A null or empty name is shown as blank instead of the text "null".
        pubName.setText(TextUtils.isEmpty(paperName) ? "" : paperName);

        mParentView.findViewById(R.id.whizLogo).setOnClickListener(this);
        mParentView.findViewById(R.id.close).setOnClickListener(this);

        String text;
        String aboutText;
        if (getResources().getBoolean(R.bool.aboutTextIsHtml)) {
            aboutText = AppConfig.getAboutText();
        } else {
            aboutText = AppConfig.getAboutText();
            // Doubling each newline and turning U+2028 into a blank line makes each source line a
            // separate paragraph after toHtml; "Line1\nLine2" ends up as two paragraphs inside the
            // outer P wrapper.
            text = aboutText.replaceAll("\n", "\n\n");
            text = text.replaceAll("\u2028", "\n\n");//U+2028
            Spannable spannable = new SpannableString(text);
            Linkify.addLinks(spannable, Linkify.ALL);

            text = HtmlCompat.toHtml(spannable, HtmlCompat.TO_HTML_PARAGRAPH_LINES_INDIVIDUAL);
            aboutText = "<HTML><BODY><P>" + text + "</P></BODY></HTML>";
        }

        WebView webView = mParentView.findViewById(R.id.aboutText);

        // This reads the activity's window metrics, so it only works while the fragment is
        // attached to an activity.
        int fontSize = new UserPrefs(getActivity()).getFontSize();
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        WebSettings webSettings = webView.getSettings();
        // A stored size above 1 takes precedence; the screen is only checked otherwise.
        if (fontSize > 1) {
            UIUtils.setWebViewTextSize(webSettings, fontSize);
        } else if (metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM && metrics.heightPixels == 1024 && metrics.widthPixels == 600) {
            //Text looks small on 160DPI 600x1024 PX tablets at the normal font size,
            //so use a larger size there
            UIUtils.setWebViewTextSize(webSettings, 4);
        }

        // An empty publisher website falls back to the fixed address, so the WebView always has a
        // base for relative links.
        text = AppConfig.getPublisherWebsite();
        if (TextUtils.isEmpty(text)) {
            text = "https://www.appmaker.example";
        }
        webView.loadDataWithBaseURL(text, aboutText, "text/html", "UTF-8", null);
    }

    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.close) {
            // Closing goes through the activity's back handling, so what happens depends on how
            // the host manages its back stack.
            getActivity().onBackPressed();
        } else if (id == R.id.whizLogo) {
            Utils.launchUrl(getActivity(), "https://www.appmaker.example", "");
        }
    }
}
