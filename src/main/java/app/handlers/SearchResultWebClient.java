/*
 * Drives the search results WebView and keeps ActivitySearchResult's controls in step with it.
 * onPageStarted resets the load counter and shows the progress and stop controls. onPageFinished
 * reverses that, runs the cleanup script, shows the tutorial and schedules a background task.
 * onReceivedError swaps the page for an error layout. shouldOverrideUrlLoading keeps result pages
 * in the view and hands other links to app handlers, and both shouldInterceptRequest overloads
 * answer requests matching the activity's ImageRequest with a bodiless response.
 */
package app.handlers;

import android.annotation.TargetApi;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import fenromex.msearch.R;
import fenromex.msearch.ui.activity.ActivityAnalitics;
import fenromex.msearch.ui.activity.ActivitySearchResult;
import fenromex.msearch.util.helpers.IntentHelper;
import fenromex.msearch.util.helpers.StringUtils;
import app.dispatch.TaskRunnable;
import app.network.ImageRequest;
import webutils.WebViewUtils;
import androidx.preference.PreferenceManager;

public final class SearchResultWebClient extends WebViewClient{
	public final ActivitySearchResult result;
	public SearchResultWebClient(ActivitySearchResult result){
		this.result = result;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);

		// The cleanup script runs only when the host contains the domain checked below; an
		// IllegalStateException from evaluateJavascript is ignored so the rest of the finish
		// handling still runs.
		if(!StringUtils.isEmpty(result.clearJs)){
			Uri uri = Uri.parse(url);
			String domain = uri.getHost();
			if(domain != null && domain.contains("yandex.ru")) {
				try {
					view.evaluateJavascript(result.clearJs, null);
				} catch (IllegalStateException e) {
				}
			}
		}
		result.pageFinished = true;
		// loadCount counts finishes since the last onPageStarted, which sets it back to 0.
		result.loadCount++;
		result.currentUrl = view.getUrl();
		result.progressBar.setVisibility(View.GONE);
		result.progressIndicator.setVisibility(View.GONE);
		Drawable icon=result.favIcon.getDrawable();
		// A missing favicon, or one with an intrinsic height of 1 pixel, is replaced with the
		// default icon.
		if(icon==null ||
				icon.getIntrinsicHeight()==1){
			result.favIcon.setImageResource(R.drawable.default_favicon);
		}
		if(!result.faviconHidden){
			result.favIcon.setVisibility(View.VISIBLE);
		}
		result.stopButton.setVisibility(View.GONE);
		if(result.searchInput.getText().length()>0){
			result.clearButton.setVisibility(View.VISIBLE);
		}
		if(!result.errorShown){
			view.setVisibility(View.VISIBLE);
		}
		// Above SDK 19 the error flag clears on every finish. At 19 and below it clears only on
		// the second finish after a start: start sets 0, the first finish 1, the second 2.
		if(Build.VERSION.SDK_INT > 19 ||
				result.loadCount==2){
			result.errorShown=false;
		}
		try{
			// The tutorial fades in over 250 ms only in portrait, and clearing tutorialPending
			// makes it show once.
			if(result.tutorialPending &&
					result.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
				result.updateStatusBarColor(Color.TRANSPARENT,true);
				result.tutorialStartTime=System.currentTimeMillis();
				final Animation animation = new AlphaAnimation(0, 1);
				animation.setDuration(250);
				animation.setAnimationListener(new ViewAnimationListener(this, 2));
				result.tutorialView.startAnimation(animation);
				result.tutorialView.setVisibility(View.VISIBLE);
				result.tutorialPending=false;
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		if(result.loadCount==1){
			url.contains("://translate.google.com/m/translate");
		}
		// Unless a back navigation is pending, a background task is posted one second after the
		// load and kept in pendingRunnable.
		if(!result.webGoBackPending){
			result.pendingRunnable = new BackgroundTaskRunnable(SearchResultWebClient.this,2);
			result.uiHandler.postDelayed(result.pendingRunnable,1000);
		}
		if(result.clearHistoryPending){
			try{
				result.webView.clearHistory();
			}catch (Exception e){
			}
			result.clearHistoryPending=false;
		}
		result.statsCounter.maybeShowSearchCoin(result, false);
		if (PreferenceManager.getDefaultSharedPreferences(result.appContext).getBoolean("force_enable_zoom", false)) {
			WebViewUtils.setZoomMode(result.webView, 1);
		}
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		result.pageFinished = false;
		result.loadCount=0;
		result.favIcon.setVisibility(View.GONE);
		result.clearButton.setVisibility(View.GONE);
		result.progressBar.setVisibility(View.VISIBLE);
		result.progressIndicator.setVisibility(View.VISIBLE);
		result.stopButton.setVisibility(View.VISIBLE);
		Uri uri = Uri.parse(url);
		// The favicon is requested for the new URL's authority while the page loads.
		result.faviconLoader.load(StringUtils.getFaviconUrl(uri.getAuthority()), result.favIcon,false,null);
		result.updatePullToRefresh(url);
		result.saveHistoryPending=true;
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description,
	                            String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		ActivityAnalitics.reportLoadingError(errorCode, result.appContext,
				"search", description);
		result.errorLayout.setVisibility(View.VISIBLE);
		view.setVisibility(View.GONE);
		// errorShown keeps onPageFinished from showing the WebView again over the error layout.
		result.errorShown=true;
	}


	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String requestUrl) {
		Uri uri = Uri.parse(requestUrl);
		String schema = uri.getScheme();
		String domain = uri.getHost();
		// smartsearch URLs are app commands and are always consumed; OpenMainScreen opens main
		// page 1 for action=reset and page 9 otherwise.
		if("smartsearch".equals(schema)) {
			if ("OpenUrlInBrowser".equalsIgnoreCase(domain)) {
				String extUrl = uri.getQueryParameter("url");
				if(!StringUtils.isEmpty(extUrl)){
					result.openInSearchEngine(extUrl);
				}
			} else if ("TextToSpeech".equals(domain)) {
				result.handleSpeakUri(uri);
			} else if ("OpenMainScreen".equals(domain)) {
				if("reset".equals(uri.getQueryParameter("action"))) {
					IntentHelper.openMainActivityPage(result, 1);
				} else {
					IntentHelper.openMainActivityPage(result, 9);
				}
			}
			return true;
		}


		if(requestUrl.startsWith("intent://")){
			view.loadUrl(requestUrl.replaceFirst("intent://", "http://"));
			return true;
		} else if(requestUrl.startsWith("tel:")) {
			IntentHelper.dialNumber(result, requestUrl);
			return true;
		} else if(IntentHelper.openTelegramLink(result, requestUrl)){
			return true;
		}
		boolean thirdPartyLink = false;
		boolean sameDomain = false;
		if(result.searchUrl!=null){
			try{
				String searchDomain=Uri.parse(result.searchUrl).getHost();
				if(!StringUtils.isEmpty(domain) && !StringUtils.isEmpty(searchDomain)
						&& searchDomain.endsWith(domain)){

					String engine=result.currentEngineName();
					if(("\u042f\u043d\u0434\u0435\u043a\u0441".equals(engine) || "Yandex".equals(engine)) && !uri.getEncodedPath().startsWith("/search")){
						thirdPartyLink=true;
					}
					sameDomain=true;
				}
			}catch (Exception e){
				sameDomain=true;
			}
		}
		// links leaving the search results are handed off instead of being loaded here
		if(result.navigationPending && !requestUrl.equals(result.currentUrl) && !requestUrl.contains(result.searchUrl)){
			if(!"YouTube".equals(result.currentEngineName()) || (!requestUrl.contains("://youtube.com/")
					&& !requestUrl.contains("://m.youtube.com/"))){
				if(!sameDomain || thirdPartyLink
						|| requestUrl.contains("://www.kinopoisk.ru/")
						|| requestUrl.contains("market.yandex.ru")) {
					if(!requestUrl.contains("search.yahoo.com/search")){
						// A handed-off link is opened only while externalLinkPending is set, which
						// is then cleared; later matching links are consumed without loading.
						if(result.externalLinkPending){
							if(StringUtils.isMarketUrl(requestUrl)){
								IntentHelper.openMarketWithWebFallback(result, requestUrl,true);
							}else {
								if(schema != null && !schema.equals("http") && !schema.equals("https")){
									view.post(new TaskRunnable(9, this, uri));
									return true;
								}
								result.openInSearchEngine(requestUrl);
							}
							result.externalLinkPending=false;
						}
						return true;
					}
				}
			}
		}
		return false;
	}

	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		// A matching URL gets a text/plain response with no data stream instead of the real
		// resource; null lets the WebView fetch it normally.
		ImageRequest ir = result.imageRequest;
		if(ir != null && ir.matches(url)) {
			return new WebResourceResponse("text/plain", "UTF-8", null);
		}

		return null;
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			String url = request.getUrl().toString();

			ImageRequest ir = result.imageRequest;
			if(ir != null && ir.matches(url)) {
				return new WebResourceResponse("text/plain", "UTF-8", null);
			}
			return null;
		}

		return super.shouldInterceptRequest(view, request);
	}
}
