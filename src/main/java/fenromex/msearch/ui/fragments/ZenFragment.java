/*
 * Shows the Zen news feed in a web view with pull-to-refresh, a menu button and a retry button on
 * the search error layout. It also shows a closable notice whose settings link opens the settings
 * screen. The views come from initViews and setupWebView of the base class, and the three
 * MenuClickListener types 0 to 2 act on this fragment's fields. applyTheme depends on the views
 * assigned in onCreateView.
 */
package fenromex.msearch.ui.fragments;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.touch.CallbackAdapter;
import data.PullRefreshListener;
import fenromex.msearch.R;
import fenromex.msearch.ui.view.ObservableWebView;

public class ZenFragment extends BaseNewsFeedFragment {
    public static final int DEFAULT_TYPE = 0;

    public ViewGroup feedLayout;
    public SwipeRefreshLayout swipeRefresh;
    public TextView feedText;
    public ImageView menuButton;

    @Override
    public final View onCreateView(
                             LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_zen, null);
        // Must run first: it sets webView, which the cast and the client setup below depend on.
        initViews(v, savedInstanceState);
        menuButton = v.findViewById(R.id.ivZenMenu);
        menuButton.setOnClickListener(new MenuClickListener(this, 0));
        // The layout's web view must be an ObservableWebView, or this cast throws.
        ObservableWebView observableWebView = (ObservableWebView) webView;
        // CallbackAdapter with type 15 receives the web view's scroll events.
        observableWebView.scrollListener = new CallbackAdapter(this, 15);
        swipeRefresh = v.findViewById(R.id.refreshLayout);
        feedLayout = v.findViewById(R.id.layoutChangeFeed);
        feedText = v.findViewById(R.id.tvFeed);
        ImageView closeFeedButton = v.findViewById(R.id.ivClose);
        closeFeedButton.setOnClickListener(new MenuClickListener(this, 1));
        // setupWebView is called before the client is replaced below, so the NewsFeedWebViewClient
        // set later is the one that stays.
        setupWebView(false);

        String textToFind = getString(R.string.SVDiscoveryDescSettings);
        // The settings phrase is inserted into the format string and then found again to place the
        // spans. If the formatted text lacked it, indexOf would return -1 and setSpan would throw.
        String fullText = getString(R.string.SVDiscoveryDescFormat, textToFind);
        SpannableString spannableString = new SpannableString(fullText);
        SettingsLinkSpan clickSpan = new SettingsLinkSpan(this);
        int index = fullText.indexOf(textToFind);
        // The click, bold and white spans cover the same range; for a phrase of 8 characters at
        // index 20, that range is 20 to 28.
        spannableString.setSpan(clickSpan, index, index + textToFind.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), index, index + textToFind.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), index, index + textToFind.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        feedText.setText(spannableString);
        // Without LinkMovementMethod, taps on the TextView would not reach the ClickableSpan.
        feedText.setMovementMethod(LinkMovementMethod.getInstance());

        View LayoutForSearchError = v.findViewById(R.id.frameLayoutSearch);
        // The retry button is looked up inside the error layout, so its id only has to be unique
        // there.
        View retryButton = LayoutForSearchError.findViewById(R.id.btnRetry);
        retryButton.setOnClickListener(new MenuClickListener(this, 2));

        webView.setWebViewClient(new NewsFeedWebViewClient(this, getActivity(), this, 1));

        // PullRefreshListener with type 3 drives refreshes of the same web view and stops the
        // spinner.
        swipeRefresh.setOnRefreshListener(new PullRefreshListener(swipeRefresh, getActivity(),
                webView, 3));
        return v;
    }

    @Override
    public final void applyTheme() {
        super.applyTheme();
        swipeRefresh.setColorSchemeColors(themeHelper.getThemeColor());
        feedLayout.setBackgroundColor(themeHelper.getThemeColor());
    }

}
