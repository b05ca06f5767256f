package fenromex.msearch.ui.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.d0_2;
import androidx.appcompat.app.l0_2;
import androidx.appcompat.app.q0_2;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.progressindicator.LinearProgressIndicator;

import fa.a_2;

import fenromex.msearch.R;

import app.handlers.BrowserWebViewClient;
import app.handlers.MultiClickListener;
import app.handlers.ScriptAlertChromeClient;

/**
 * Shows one page from the "page_url" extra, with "page_title" as the toolbar title.
 */
public class BrowserActivity extends CustomActionBarActivity {
	public WebView webView;
	public a_2 actionBar;
	public LinearProgressIndicator progressBar;
	public boolean isLoading = false;
	public int loadAttempts = 0;
	public View errorLayout;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int backAnimation = this.getIntent().getIntExtra("animation",
				-1);
		// Only extra value 2 overrides the entry transition. The default is -1.
		if (backAnimation == 2) {

			overridePendingTransition(R.anim.slide_rl, R.anim.activity_stand);
		}
		setContentView(R.layout.browser_activity);
		final Toolbar toolbar = (Toolbar) findViewById(R.id.mainToolbar);
		// install the toolbar as the support action bar
		d0_2 delegate = (d0_2) A();
		// Installs the layout toolbar as the action bar. This throws if the window decor already
		// supplies one, so the theme must turn windowActionBar off. A missing toolbar leaves no
		// action bar.
		if (delegate.d instanceof Activity) {
			delegate.x();
			a_2 previousActionBar = delegate.i;
			if (previousActionBar instanceof q0_2) {
				throw new IllegalStateException("This Activity already has an action bar supplied by the window decor. Do not request Window.FEATURE_SUPPORT_ACTION_BAR and set windowActionBar to false in your theme to use a Toolbar instead.");
			}
			delegate.j = null;
			if (previousActionBar != null) {
				previousActionBar.v();
			}
			if (toolbar != null) {
				Object host = delegate.d;
				l0_2 toolbarActionBar = new l0_2(toolbar,
						host instanceof Activity ? ((Activity) host).getTitle() : delegate.k,
						delegate.g_3);
				delegate.i = toolbarActionBar;
				delegate.f.setCallback(toolbarActionBar.F);
			} else {
				delegate.i = null;
				delegate.f.setCallback(delegate.g_3);
			}
			delegate.a();
		}
		a_2 supportActionBar = B();
		supportActionBar.D(true);
		supportActionBar.E();
		final View toolbarShadow = findViewById(R.id.toolBarShadow);
		// The shadow view is shown only below Lollipop.
		if (toolbarShadow != null
				&& Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			toolbarShadow.setVisibility(View.VISIBLE);
		}
		webView = (WebView) findViewById(R.id.webView);
		progressBar = (LinearProgressIndicator) findViewById(R.id.pbSiteLoad);
		errorLayout = findViewById(R.id.layoutWithErrorConnection);
		findViewById(R.id.ivRetry).setOnClickListener(
				new MultiClickListener(this,
						1));

		// Extras must be present, since null extras throw here.
		Bundle bundleExtra = getIntent().getExtras();
		String homePage = bundleExtra.getString("page_url");
		String title = bundleExtra.getString("page_title");
		actionBar = B();
		actionBar.G(title);
		WebSettings webSettings = webView.getSettings();
		// Scale 1 with wide viewport and overview mode opens pages zoomed out to fit the width.
		// Zoom is pinch-only because the on-screen controls are hidden.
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
		// A fresh start loads the URL. After recreation the saved page history is restored
		// instead.
		if (savedInstanceState == null) {
			webView.loadUrl(homePage);
		} else {
			webView.restoreState(savedInstanceState);
		}

	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with restoreState in onCreate.
		webView.saveState(outState);
	}

	@Override
	public final void onBackPressed() {
		// Back steps through page history first and leaves the screen only when none remains.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

}
