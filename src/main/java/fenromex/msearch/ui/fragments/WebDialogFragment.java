/*
 * Hosts a WebView in a dialog that is either a standard centred window or, for type 1, a
 * full-width sheet anchored to the bottom and closed by swipe. onCreateDialog reads the arguments
 * show() filled, sets the title from the smart button and loads "start_url". onPause and onResume
 * are forwarded to the web view, and onDestroy shows a coin toast for coin buttons, stops speech
 * and destroys the web view. handleSmartButton reports the button and acts on the "query", "url"
 * and "target" parameters of a URL, but only inside ActivitySearchEngine. A ThemeChangedEvent
 * re-themes the page through the same call used at creation.
 */
package fenromex.msearch.ui.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.card.MaterialCardView;

import io.appmetrica.analytics.AppMetrica;

import java.util.HashMap;

import events.ThemeChangedEvent;
import app.handlers.GestureTouchListener;
import app.handlers.MultiClickListener;
import fenromex.msearch.R;
import fenromex.msearch.data.item.rest.AppInfo;
import fenromex.msearch.ui.activity.ActivitySearchEngine;
import fenromex.msearch.ui.activity.ActivityWithSuggest;
import fenromex.msearch.util.helpers.HistoryAddMode;
import fenromex.msearch.util.helpers.StatsCounter;
import fenromex.msearch.util.helpers.StringUtils;
import fenromex.msearch.util.helpers.StyleManager;
import fenromex.msearch.util.helpers.ToastHelper;
import fenromex.msearch.util.helpers.WebViewHelper;
import theme.WebViewTheme;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Dialog that shows a web page, optionally tied to a smart button passed in the arguments.
 * Instances are created through show(), which fills every argument that onCreateDialog() reads.
 */
public class WebDialogFragment extends DialogFragment {

    public Context context;
    public WebView webView;
    /**
     * The connection-error view, themed together with the web view. In bottom mode it is made
     * touchable for swipes.
     */
    public ViewGroup errorLayout;
    public ProgressBar progressBar;
    public boolean isLoaded = false;
    public int stateValue = 0;
    /**
     * Read from the arguments in onCreateDialog. onDestroy checks it for the coin toast.
     */
    public AppInfo.SmartButton smartButton;
    public ActivityWithSuggest suggestActivity;
    /**
     * The dialog this fragment shows, set in onCreateDialog; a swipe on the bottom-anchored layout
     * cancels it (GestureHandler mode 2).
     */
    public Dialog pendingTask;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is kept because onDestroy() passes it when destroying the web view.
        context = getActivity().getApplicationContext();
        // Must stay paired with the unregister call on the same object in onDestroy().
        EventBus.getDefault().register(this);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // The toast is shown only for coin buttons, with the current coin count from StatsCounter.
        if (smartButton != null) {
            if (smartButton.isCoinButton()) {
                ToastHelper.show(getContext(), getContext().getString(R.string.AwardCoinAdd, StatsCounter.getInstance(getContext()).getCoinCount()), Toast.LENGTH_SHORT);
            }
        }

        EventBus.getDefault().unregister(this);
        // Set only when the host was an ActivityWithSuggest in onCreateDialog(). Otherwise it is null and
        // speech is left alone.
        if (suggestActivity != null) {
            suggestActivity.stopSpeech();
        }

        // Runs last, after the event bus and speech are released.
        ToastHelper.destroyWebView(context, webView);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // webView is assigned only in onCreateDialog(), so this throws if the dialog was never created.
        webView.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Restarts what onPause paused in the web view.
        webView.onResume();
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // The host is remembered only when it supports speech, which onDestroy() later stops.
        if (getActivity() instanceof ActivityWithSuggest) {
            suggestActivity = (ActivityWithSuggest) getActivity();
        }
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_fragment_web, null);

        webView = dialogView.findViewById(R.id.webView);
        View mainFragment = dialogView.findViewById(R.id.dialogFragmentMain);
        errorLayout = (ViewGroup) dialogView.findViewById(R.id.layoutWithErrorConnection);

        progressBar = dialogView.findViewById(R.id.pbSiteLoad);

        TextView tvAwardTitle = dialogView.findViewById(R.id.tvAwardTitle);
        // The title strip takes the toolbar colour from StyleManager.
        tvAwardTitle.setBackgroundColor(StyleManager.getInstance(getContext()).getToolbarColor());

        // show() always sets arguments, so this bundle is non-null on that path.
        Bundle bundle = getArguments();

        smartButton = bundle.getParcelable("smart_button");
        // Missing type reads as 0, which gives the standard centred dialog.
        int type = bundle.getInt("type", 0);

        // The title is visible only for a smart button with a non-empty title. Every other case
        // hides it.
        if (smartButton != null) {
            String title = smartButton.title;
            if (!StringUtils.isEmpty(title)) {
                tvAwardTitle.setText(title);
                tvAwardTitle.setVisibility(View.VISIBLE);
            } else {
                tvAwardTitle.setVisibility(View.GONE);
            }
        } else {
            tvAwardTitle.setVisibility(View.GONE);
        }

        View retryView = dialogView.findViewById(R.id.ivRetry);
        retryView.setOnClickListener(new MultiClickListener(this, 5));

        // The transparent alert style lets the layout's own card form the visible frame.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.MyAlertDialogStyleTransparent));
        dialogBuilder.setView(dialogView);
        // Settings and the client are set before loadUrl so the first page uses them.
        new WebViewHelper(getActivity(), webView).configureWebSettings(webView.getSettings(), true);
        webView.setWebViewClient(new PopupWebClient(this));
        // The same call as in onEvent, so the page starts in the current theme.
        WebViewTheme.apply(webView, errorLayout, true);

        String url = getArguments().getString("start_url");
        webView.loadUrl(url);

        // создание окошка
        Dialog dialog = dialogBuilder.create();
        pendingTask = dialog;
        Window window = dialog.getWindow();
        // A transparent decor background keeps the window from drawing its own frame around the
        // card.
        window.getDecorView().setBackgroundResource(android.R.color.transparent);
        // Any type other than 1 only gets the standard window animation.
        if (type != 1) {
            window.getAttributes().windowAnimations = R.style.DialogAnimation;
        } else {
            android.view.WindowManager.LayoutParams wlp = window.getAttributes();
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            View mainDialogWebLayout = dialogView.findViewById(R.id.mainDialogWebLayout);
            // Missing height reads as 0. It is applied only above 400 px: 300 keeps the XML
            // height, while 600 sets it to 600.
            int height = bundle.getInt("height");
            if (height > 400) {
                mainDialogWebLayout.getLayoutParams().height = height;
            }
            // Anchors the full-width window to the bottom of the screen.
            wlp.gravity = Gravity.BOTTOM;
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setAttributes(wlp);
            MaterialCardView mainDialogCardWeb = (MaterialCardView) dialogView.findViewById(R.id.mainDialogCardWeb);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mainDialogCardWeb.getLayoutParams();
            int margin = getResources().getDimensionPixelSize(R.dimen.common_16dp);
            // A negative margin of common_16dp lets the card run past the window's bottom edge.
            params.bottomMargin = -margin;
            mainFragment.setPadding(0, 0, 0, 0);

            // Swipes are caught on both the page and the error view, so the sheet can be dismissed
            // either way.
            webView.setOnTouchListener(new GestureTouchListener(this, context));
            // Makes the error view focusable and clickable, so it receives the touch events
            // handled below.
            errorLayout.setFocusableInTouchMode(true);
            errorLayout.setClickable(true);
            errorLayout.setOnTouchListener(new GestureTouchListener(this, context));
            // Replaces the animation with the slower one used for the bottom sheet.
            window.getAttributes().windowAnimations = R.style.DialogSlowAnimation;
        }

        return dialog;
    }

    public static void handleSmartButton(FragmentActivity act, final AppInfo.SmartButton smartButton, String url) {
        final Uri uri = Uri.parse(url);
        // если нажали на кнопку
        if (smartButton != null) {
            // Every non-coin button reports "LootBoxOpen" with its id and type. Lootboxes also
            // show the "toster" parameter as a toast when it is non-empty.
            if (!smartButton.isCoinButton()) {
                final int id = smartButton.id;
                final String type = smartButton.type;
                HashMap<String, Object> eventParams = new HashMap<>();
                eventParams.put("id", id);
                eventParams.put("type", type);
                AppMetrica.reportEvent("LootBoxOpen", eventParams);

                if (smartButton.isLootbox()) {
                    String openedText = uri.getQueryParameter("toster");
                    if (!StringUtils.isEmpty(openedText)) {
                        ToastHelper.show(act, openedText, Toast.LENGTH_SHORT);
                    }
                }
            }

        }

        // Navigation and search happen only in ActivitySearchEngine. In any other activity, only
        // the reporting above runs.
        if (act instanceof ActivitySearchEngine) {
            final ActivitySearchEngine activity7 = (ActivitySearchEngine) act;

            // A non-empty "query" parameter takes precedence over "url". The search runs the
            // address-bar text, not the parameter's value.
            if (StringUtils.isEmpty(uri.getQueryParameter("query"))) {
                String urlLink = uri.getQueryParameter("url");
                if (!StringUtils.isEmpty(urlLink)) {
                    // если есть ссылка, проверяем ее на валидность
                    if (StringUtils.isValidUrl(urlLink)) {
                        final String target = uri.getQueryParameter("target");

                        // Only the exact value "newtab" opens a new tab. Any other or missing
                        // target opens the link in the current page.
                        if ("newtab".equals(target)) {
                            LinkMenuFragment.openInNewTab(activity7, urlLink, true, null, "web_dialog");
                        } else {
                            activity7.openUrl(urlLink);
                        }
                    }
                }
            } else {
                activity7.search(activity7.searchButton, HistoryAddMode.Add, true, null);
            }
        }
    }

    /**
     * Does nothing when the activity is null or finishing, or when a fragment tagged dTagWeb is
     * already shown. This keeps repeated calls from stacking dialogs.
     */
    public static void show(FragmentActivity activity, String info, AppInfo.SmartButton smartButton, int height, int type) {
        if (activity != null && !activity.isFinishing()) {
            // The existing tag is checked before the new dialog is built.
            if (activity.getSupportFragmentManager().findFragmentByTag(dTagWeb) != null) return;

            Bundle args = new Bundle();
            args.putParcelable("smart_button", smartButton);
            args.putString("start_url", info);
            args.putInt("height", height);
            // Read back in onCreateDialog(), where 1 selects the bottom layout.
            args.putInt("type", type);

            WebDialogFragment webDialogFragment = new WebDialogFragment();
            webDialogFragment.setArguments(args);
            // Shown under the same tag that the check above looks for.
            webDialogFragment.show(activity.getSupportFragmentManager(), dTagWeb);
        }
    }

    private static final String dTagWeb = "DialogFragmentWeb";

    /**
     * Relies on onCreateDialog() having assigned webView and errorLayout.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ThemeChangedEvent event) {
        WebViewTheme.apply(webView, errorLayout, true);
    }


}
