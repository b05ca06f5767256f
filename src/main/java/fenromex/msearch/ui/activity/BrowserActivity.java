/*
 * Shows one web page in a WebView, taking the URL and the toolbar title from the "page_url" and
 * "page_title" extras. The layout toolbar becomes the action bar with an up button, and a progress
 * bar and a retry error view are handed to the WebView handlers. The WebView's history is saved
 * with the instance state and restored on recreation, so rotation does not reload the page. Back
 * walks the page history before closing the activity.
 */
package fenromex.msearch.ui.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.progressindicator.LinearProgressIndicator;

import fenromex.msearch.R;

import app.handlers.BrowserWebViewClient;
import app.handlers.MultiClickListener;
import app.handlers.ScriptAlertChromeClient;

public class BrowserActivity extends CustomActionBarActivity {
	public WebView webView;
	public ActionBar titleHelper;
	public LinearProgressIndicator progressBar;
	public boolean hasError = false;
	public int pageLoadCount = 0;
	public View errorView;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the value 2 slides the page in from the right; any other value, including a missing
		// extra (-1), keeps the system transition.
		int backAnimation = this.getIntent().getIntExtra("animation",
				-1);
		if (backAnimation == 2) {

			overridePendingTransition(R.anim.slide_rl, R.anim.activity_stand);
		}
		setContentView(R.layout.browser_activity);
		final Toolbar toolbar = (Toolbar) findViewById(R.id.mainToolbar);
		// Installs the layout toolbar as the action bar. This throws if the window decor already
		// supplies one, so the theme must turn windowActionBar off.
		setSupportActionBar(toolbar);
		ActionBar supportActionBar = getSupportActionBar();
		supportActionBar.setDisplayHomeAsUpEnabled(true);
		supportActionBar.setHomeButtonEnabled(true);
		final View toolbarShadow = findViewById(R.id.toolBarShadow);
		// The shadow view is shown only before Lollipop, where toolbar elevation does not exist.
		if (toolbarShadow != null
				&& Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			toolbarShadow.setVisibility(View.VISIBLE);
		}
		webView = (WebView) findViewById(R.id.webView);
		progressBar = (LinearProgressIndicator) findViewById(R.id.pbSiteLoad);
		errorView = findViewById(R.id.layoutWithErrorConnection);
		findViewById(R.id.ivRetry).setOnClickListener(
				new MultiClickListener(this,
						1));

		// The intent must carry extras, or getString is called on null.
		Bundle bundleExtra = getIntent().getExtras();
		String homePage = bundleExtra.getString("page_url");
		String title = bundleExtra.getString("page_title");
		titleHelper = getSupportActionBar();
		titleHelper.setTitle(title);
		WebSettings webSettings = webView.getSettings();
		// Scale 1 together with overview mode and a wide viewport opens pages zoomed out to fit
		// the width. Pinch zoom works, without on-screen zoom buttons.
		webView.setInitialScale(1);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.NORMAL);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDisplayZoomControls(false);

		webView.setWebViewClient(new BrowserWebViewClient(this, 0));
		webView.setWebChromeClient(new ScriptAlertChromeClient(this,
				progressBar, 0));
		// A fresh start loads the URL. After recreation the history saved in onSaveInstanceState
		// is restored instead.
		if (savedInstanceState == null) {
			webView.loadUrl(homePage);
		} else {
			webView.restoreState(savedInstanceState);
		}

	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		webView.saveState(outState);
	}

	@Override
	public final void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

}
