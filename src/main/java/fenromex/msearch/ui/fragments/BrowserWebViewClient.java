/*
 * Drives the browser page's WebView for a BrowserPageFragment, reading and writing that fragment's
 * fields as its shared state. When a page starts, it injects the ad-block scripts whose rules
 * match the URL, saves the URL, resets per-page counters and banners, and updates the toolbar.
 * Load errors swap the WebView for the fragment's error container, and certificate errors are
 * cancelled unless a preference turns on a confirm dialog. Navigation is routed in a fixed order:
 * internal smartsearch links, intent links, tel links, special download and messaging links, other
 * schemes and media, and last http(s) pages, whose user agent may be switched before the WebView
 * loads them.
 */
package fenromex.msearch.ui.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.view.inputmethod.InputMethodManager;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import java.util.Formatter;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import app.dispatch.BackgroundTask;
import app.handlers.LinkOpenRunnable;
import app.network.ImageRequest;
import app.network.UrlInterceptingClient;
import fenromex.msearch.R;
import fenromex.msearch.data.item.rest.ads.Action;
import fenromex.msearch.data.item.rest.ads.AdBlockScript;
import fenromex.msearch.data.item.rest.ads.Rule;
import fenromex.msearch.data.item.rest.ads.Script;
import fenromex.msearch.data.item.rest.ads.Trigger;
import fenromex.msearch.ui.activity.ActivityAnalitics;
import fenromex.msearch.util.helpers.AppParamsManager;
import fenromex.msearch.util.helpers.IntentHelper;
import fenromex.msearch.util.helpers.StringUtils;
import script.WebScripts;
import stats.AdBlockStats;

public final class BrowserWebViewClient extends UrlInterceptingClient {
    /**
     * The fragment whose fields every callback below reads and changes, taken from the
     * constructor's first argument.
     */
    public final BrowserPageFragment fragment3;

    /**
     * The activity and the third argument go to the superclass; only the first argument is kept in
     * fragment3 and used by the overrides here.
     */
    public BrowserWebViewClient(BrowserPageFragment fragment, FragmentActivity fragmentActivity, BrowserPageFragment fragment2) {
        super(fragmentActivity, fragment2);
        this.fragment3 = fragment;
    }

    @Override // android.webkit.WebViewClient
    public final void onLoadResource(WebView webView, String str) {
        // desktop mode: force a wide viewport
        if (this.fragment3.pcModeEnabled) {
            // Runs for every resource of a page, so with desktop mode on the viewport meta tag is
            // set to a 1024-pixel width again on each resource load.
            WebScripts.evaluate(webView,
                    "document.querySelector('meta[name=\"viewport\"]').setAttribute('content', 'width=1024px, initial-scale=0');");
        }
    }

    /**
     * Uses find, so the pattern may match anywhere in the input: "ads\\." finds a match in host
     * "cdn.ads.example.org". Patterns are compiled on every call. A bad pattern, or a null input
     * such as a URL with no host, throws inside the try and yields false.
     */
    private static boolean evaluateRegex(String pattern, String input) {
        try {
            return Pattern.compile(pattern).matcher(input).find();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public final void onPageFinished(WebView webView, String url) 
    {
        // The superclass runs first, then the fragment handles the finished page.
        super.onPageFinished(webView, url);
        this.fragment3.onPageLoaded(webView, url);
    }

    @Override
    public final void onPageStarted(WebView webView, String str, Bitmap bitmap) {
        
    	// Per-page count of injected ad-block scripts, restarted for each new page and raised once
    	// per injection below.
    	this.fragment3.blockedCount = 0;
    	ImageRequest adBlockManager = this.fragment3.adBlockManager;
    	AdBlockStats adBlockStats = this.fragment3.adBlockStats;
    	// A null webView2 stands for ad limiting being off and skips all script injection.
    	WebView webView2 = adBlockManager.limitAds ? this.fragment3.webView : null;

        // inject the ad-block scripts whose rules match this page
        if (webView2 != null && !adBlockManager.appParams.isAdblockWhitelisted(str) && URLUtil.isValidUrl(str))
        {
    		// Injection needs a non-whitelisted, valid URL plus script data holding at least one
    		// script and one rule; if any piece is missing, the whole block is skipped.
    		AdBlockScript blockData = adBlockManager.adBlockScript;
    		if (blockData != null) 
    		{
    			List<Script> scripts = blockData.getScripts();
    			if (scripts != null && !scripts.isEmpty()) 
    			{
    				List<Rule> rules = adBlockManager.adBlockScript.getRules();
    				if (rules != null && !rules.isEmpty()) 
    				{
    					// The host may be null for unusual URLs; evaluateRegex then returns false,
    					// so unless-domain lists never exclude such a page and if-domain lists
    					// never admit it.
    					String host = Uri.parse(str).getHost();
    	    			for (Rule rule : rules) {
    	                    if (rule == null) {
    	                        continue;
    	                    } else {
    	                        Action action = rule.getAction();
    	                        if (action == null) {
    	                            continue;
    	                        } else {
    	                            String type = action.getType();
    	                            if (!StringUtils.isNullOrEmpty(type)) {
    	                                // Picks the first non-null script whose type equals the
    	                                // action's type; later scripts of the same type are not
    	                                // used for this rule.
    	                                Iterator it = scripts.iterator();
    	                                Script next = null;
    	                                while (true) {
    	                                    if (it.hasNext()) {
    	                                        Script tempNext = (Script) it.next();
    	                                        if (tempNext == null || !type.equals(tempNext.getType())) {
    	                                        } else {
    	                                            next = tempNext;
    	                                            break;
    	                                        }
    	                                    } else {
    	                                        break;
    	                                    }
    	                                }
    	                                // Rules with no matching script, no script text or no
    	                                // trigger inject nothing.
    	                                if (next == null || StringUtils.isNullOrEmpty(next.getText())) {
    	                                } else {
    	                                    Trigger trigger = rule.getTrigger();
    	                                    if (trigger != null) {
    	                                        // A host that matches any unless-domain pattern
    	                                        // skips this rule; an empty list skips nothing.
    	                                        List<String> unlessDomain = trigger.getUnlessDomain();
    	                                        if (unlessDomain != null) {
    	                                            boolean match = true;
    	                                            Iterator it3 = unlessDomain.iterator();
    	                                            while (true) {
    	                                                if (!it3.hasNext()) {
    	                                                    break;
    	                                                }
    	                                                if (evaluateRegex((String) it3.next(), host)) {
    	                                                    match = false;
    	                                                    break;
    	                                                }
    	                                            }
    	                                            if (!match) {
    	                                                continue;
    	                                            }
    	                                        }
    	                                        
    	                                        List<String> ifDomain2 = trigger.getIfDomain();
    	                                        // A non-empty if-domain list needs at least one
    	                                        // pattern to match the host; a null or empty list
    	                                        // admits every host.
    	                                        if (ifDomain2 != null && !ifDomain2.isEmpty()) {
    	                                            boolean match = false;
    	                                            Iterator it4 = ifDomain2.iterator();
    	                                            while (true) {
    	                                                if (!it4.hasNext()) {
    	                                                    break;
    	                                                }
    	                                                if (evaluateRegex((String) it4.next(), host)) {
    	                                                    match = true;
    	                                                    break;
    	                                                }
    	                                            }
    	                                            if (!match) {
    	                                                continue;
    	                                            }
    	                                        }
    	                                        
    	                                        String urlFilter = trigger.getUrlFilter();
    	                                        // The URL filter is matched against the full URL,
    	                                        // not just the host; an empty filter admits every
    	                                        // URL.
    	                                        if (!StringUtils.isNullOrEmpty(urlFilter) && !evaluateRegex(urlFilter, str)) 
    	                                        {
    	                                        	continue;
    	                                        }
    	                                        String text = next.getText();
    	                                        
    	                                        // Script text containing a placeholder is a
    	                                        // template: the action's selector fills %s, so text
    	                                        // "hide('%s')" with selector ".banner" becomes
    	                                        // "hide('.banner')". Without a selector the rule
    	                                        // injects and counts nothing.
    	                                        if (text.contains("%s")) {
    	                                            String selector = action.getSelector();
    	                                            if (StringUtils.isNullOrEmpty(selector)) {
    	                                            } else {
    	                                            	String scriptFormatted = new Formatter().format(text, selector).toString();
    	                                                WebScripts.evaluate(webView2, scriptFormatted);
    	                                                // Counts are per injected script, not per element
    	                                                // the script affects; dirty marks the shared stats
    	                                                // as changed.
    	                                                adBlockStats.dirty = true;
    	                                                adBlockStats.count++;
    	                                                this.fragment3.blockedCount++;

    	                                            }
    	                                        } else {
    	                                            WebScripts.evaluate(webView2, text);
    	                                            adBlockStats.dirty = true;
    	                                            adBlockStats.count++;
    	                                            this.fragment3.blockedCount++;
    	                                        }
    	                                    }
    	                                }
    	                            }
    	                        }
    	                    }
    	                }
    	    			
    				}
    			}
    		}
    	}
        
    	
    	this.fragment3.awaitingHomeLoad = false;
        // The URL is saved only when a previous page URL exists and differs, so the first page and
        // same-URL reloads are not saved. This check must come before currentUrl is overwritten
        // below, or the two would always be equal.
        if (!StringUtils.isNullOrEmpty(this.fragment3.currentUrl) && !str.equals(this.fragment3.currentUrl)) {
        	this.fragment3.preferencesHelper.saveUrl(this.fragment3.context, str);
        }

        this.fragment3.hideBottomBanner(BannerState.None);
        this.fragment3.hideScrollBanner(BannerState.None);

        // Per-page load and banner state is reset for the new URL.
        this.fragment3.pageLoadStarted = false;
        this.fragment3.pageLoadCount = 0;
        this.fragment3.pageStartTime = 0;
        this.fragment3.bannerRequested = false;
        this.fragment3.currentUrl = str;
        this.fragment3.scrollDistance = 0;
        // Removes a callback still queued for the previous page so it does not run after the new
        // page has started.
        if (!(this.fragment3.mainHandler == null || this.fragment3.pendingRunnable == null)) {
        	this.fragment3.mainHandler.removeCallbacks(this.fragment3.pendingRunnable);
        }
        // preRollAdsShown is set before posting, so while it stays true the delayed action is
        // posted at most once; it runs one second later.
        if (this.fragment3.historyRecorded && !this.fragment3.preRollAdsShown && !this.fragment3.scrollBannerSkipped) {
        	this.fragment3.preRollAdsShown = true;
            webView.postDelayed(new DelayedActionRunnable(this.fragment3, 5), 1000);

        }
        // remember the Instapaper text page and return to it after the save page
        if (str.contains("://www.instapaper.com/text?u=")) {
        	// pendingTitle holds a URL here. It is cleared after the reload so that a later visit
        	// to the save page loads nothing extra.
        	this.fragment3.pendingTitle = str;
        } else if (str.endsWith("://www.instapaper.com/u") && !StringUtils.isNullOrEmpty(this.fragment3.pendingTitle)) {
        	this.fragment3.webView.loadUrl(this.fragment3.pendingTitle);
        	this.fragment3.pendingTitle = "";
        }
        if (this.fragment3.isReady()) {
            // The lock icon is VISIBLE (0) only for https URLs and GONE (8) otherwise.
            this.fragment3.searchEngineActivity.lockIcon.setVisibility((StringUtils.isNullOrEmpty(str) || !str.startsWith("https://")) ? 8 : 0);
            this.fragment3.browserController.title = "";
            this.fragment3.infoRequested = false;
            // The superclass handler and the title, stage and flag resets run only when the
            // fragment is ready; the loading text and search views are updated only when it is
            // also active.
            super.onPageStarted(webView, str, bitmap);
            this.fragment3.loadStage = 0;
            this.fragment3.bottomBannerLoading = false;
            this.fragment3.pageLoadFinished = false;
            if (this.fragment3.isActive) {
                this.fragment3.searchEngineActivity.engineNameView.setText(R.string.Loading);
                this.fragment3.showSearchViews();
                this.fragment3.updatePullToRefresh(this.fragment3.processUrl(str));
            }
        }
        if (this.fragment3.searchEngineActivity.isTextSearchMode) {
            this.fragment3.searchEngineActivity.hideTextSearch();
        }
        // Posted to the WebView's queue, so it runs after this callback returns.
        this.fragment3.webView.post(new WidgetCallbackTask(1, this, webView));
    }

    @Override
    public final void onReceivedError(WebView webView, int errorCode, String description, String url) {
        // While the fragment is not ready, errors are ignored entirely.
        if (this.fragment3.isReady()) {
            super.onReceivedError(webView, errorCode, description, url);
            // -10 is WebViewClient.ERROR_UNSUPPORTED_SCHEME; for market links it is ignored and no
            // error screen is shown.
            if (errorCode != -10 || !url.startsWith("market://")) {
                // -11 (ERROR_FAILED_SSL_HANDSHAKE) and -1 (ERROR_UNKNOWN) show the error screen
                // only when the failing URL is the WebView's own URL, so such failures of
                // sub-resources are ignored. Every other code shows it for any URL, for example -2
                // (ERROR_HOST_LOOKUP).
                if (errorCode == -11 || errorCode == -1) {
                    if (url.equals(webView.getUrl())) {
                        this.fragment3.failedUrl = url;
                    	ActivityAnalitics.reportLoadingError(errorCode, this.fragment3.context, "browser", description);
                    	// The error container is made VISIBLE (0) and the page and both banner
                    	// views GONE (8); failedUrl keeps the URL that failed.
                    	this.fragment3.container.setVisibility(0);
                        this.fragment3.hideBanners = true;
                        this.fragment3.webView.setVisibility(8);
                        this.fragment3.bannerWebView.setVisibility(8);
                        this.fragment3.scrollBannerWebView.setVisibility(8);
                        return;
                    }
                    return;
                }
                this.fragment3.failedUrl = url;
                ActivityAnalitics.reportLoadingError(errorCode, this.fragment3.context, "browser", description);
                this.fragment3.container.setVisibility(0);
                this.fragment3.hideBanners = true;
                this.fragment3.webView.setVisibility(8);
                this.fragment3.bannerWebView.setVisibility(8);
                this.fragment3.scrollBannerWebView.setVisibility(8);
            }
        }
    }

    @Override
    public final void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
    	BrowserPageFragment fragment3 = this.fragment3;
    	
        // With the preference off, which is its default, the error is cancelled silently and the
        // load stops.
        if (!fragment3.prefs.getBoolean("pref_show_ssl_error", false)) {
        	sslErrorHandler.cancel();
            return;
        }
        
        
        // A dialog still open from an earlier error is closed, so errorDialog always refers to the
        // newest and only one is shown.
        if (fragment3.errorDialog != null && fragment3.errorDialog.isShowing()) {
        	fragment3.errorDialog.dismiss();
        }
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this.fragment3.getActivity());
        // Yes and No share one listener class, told apart by its second argument; back or a tap
        // outside reaches the cancel listener.
        builder.setTitle(R.string.SSlErrorTitle).setMessage(this.fragment3.getString(R.string.SSlErrorText)).setCancelable(true).setPositiveButton(R.string.Yes, new SslErrorProceedListener(sslErrorHandler, 0)).setNegativeButton(R.string.No, new SslErrorProceedListener(sslErrorHandler, 1)).setOnCancelListener(new SslErrorCancelListener(sslErrorHandler));
        fragment3.errorDialog = builder.create();
        fragment3.errorDialog.setCanceledOnTouchOutside(true);
        fragment3.errorDialog.show();
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // Returning true stops the WebView from loading the URL itself. False is returned only at
        // the end, for http, https, about or scheme-less URLs that are not media and were not
        // claimed by an earlier check.
        Uri parse = Uri.parse(url);
        String scheme = parse.getScheme();
        String host = parse.getHost();

        // These two prefixes are checked case-sensitively before the scheme, so they take
        // precedence over the generic smartsearch handling below.
        if (url.startsWith("smartsearch://CloseWindow")) 
        {
        	this.fragment3.searchEngineActivity.onBackPressed();
            WebDialogFragment.handleSmartButton(this.fragment3.getActivity(), this.fragment3.searchEngineActivity.smartButton, url);
            return true;
        }

        if (url.startsWith("smartsearch://Coins")) 
        {
            WidgetFragment.processCoinsAward(this.fragment3.context, Uri.parse(url), true);
            return true;
        } else if ("smartsearch".equals(scheme)) {
            if ("Keyboard".equals(host)) {
                Context context = this.fragment3.context;
                EditText searchInput = this.fragment3.searchEngineActivity.searchInput;
                // Any given text replaces the search box contents, with the cursor placed at its
                // end; the box is focused and the keyboard shown either way.
                String text = parse.getQueryParameter("text");
                if (!StringUtils.isNullOrEmpty(text)) {
                    searchInput.setText(text);
                    searchInput.setSelection(text.length());
                }
                searchInput.requestFocus();
                ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(searchInput, 0);
            } else if ("SmartButton".equals(host)) {
                String queryParameter = parse.getQueryParameter("action");
                // Unknown or missing action values do nothing; disable sets smartButtonBlocked,
                // and show clears it again.
                if (!StringUtils.isNullOrEmpty(queryParameter) && this.fragment3.searchEngineActivity != null) {
                    if ("hide".equals(queryParameter)) {
                    	this.fragment3.searchEngineActivity.hideSmartButton(true);
                    } else if ("show".equals(queryParameter)) {
                    	this.fragment3.searchEngineActivity.smartButtonBlocked = false;
                    	this.fragment3.searchEngineActivity.setSuggestVisible(true);
                    } else if ("disable".equals(queryParameter)) {
                    	this.fragment3.searchEngineActivity.smartButtonBlocked = true;
                    	this.fragment3.searchEngineActivity.hideSmartButton(true);
                    }
                }
            } else if ("TextToSpeech".equals(host)) {
                this.fragment3.searchEngineActivity.handleSpeakUri(parse);
            } else if ("OpenMainScreen".equals(host)) {
                if ("reset".equals(parse.getQueryParameter("action"))) {
                    IntentHelper.openMainActivityPage(this.fragment3.searchEngineActivity, 1);
                } else {
                    IntentHelper.openMainActivityPage(this.fragment3.searchEngineActivity, 9);
                }
            }
            
            else if(!WidgetFragment.handleShareAction(this.fragment3.requireActivity(), parse, host))
            {
            	// Reached only for hosts that the share handler did not take.
            	if("SaveImage".equals(host))
            	{
            		String urlImg = parse.getQueryParameter("url");
		        	if(!StringUtils.isNullOrEmpty(urlImg))
		         	{
		         		// The download task gets the image URL and a file name taken from it, and
		         		// is handed to the storage-permission request instead of being run here.
		         		String downloadName = StringUtils.getFileName(urlImg);
		         		BackgroundTask backgroundDownloader = 
		         				new BackgroundTask(this, urlImg, (Object) downloadName, 6);
		         		this.fragment3.searchEngineActivity.requestStoragePermission(8, backgroundDownloader);
		         	}
            	}
            	else if("OpenUrlInBrowser".equals(host))
            	{
            		String urlImg = parse.getQueryParameter("url");
		        	if(!StringUtils.isNullOrEmpty(urlImg))
		         	{
		        		// Store links go to openSearchQuery; other URLs open in a new tab when
		        		// target=newtab, and otherwise in this WebView.
		        		if(urlImg.startsWith("market://"))
		        		{
		        			WidgetFragment.openSearchQuery(this.fragment3.requireActivity(), urlImg);
		        		}
		        		else
		        		{
		        			String targetMode = parse.getQueryParameter("target");
			            	if("newtab".equals(targetMode))
			            	{
			            		LinkMenuFragment.openInNewTab(this.fragment3.searchEngineActivity, url, true, null, "deeplink");
			            	}
			            	else
			            	{
		        				this.fragment3.webView.loadUrl(urlImg);
			            	}
		        		}
		         	}
            	}
            	else
            	{
            		// Any other smartsearch host passes the full URL to loadExtensionInfo.
            		this.fragment3.webSettingsHelper.loadExtensionInfo(this.fragment3, url, "");
            		
            	}
            }
            // Every smartsearch link is consumed, whether or not a handler acted.
            return true;
        } else if ("intent".equals(scheme)) {
        	BrowserPageFragment fragment3 = this.fragment3;
        	
            boolean openIntentSuccess = false;
            try 
            {
                // Flag 1 is Intent.URI_INTENT_SCHEME, which parses the intent: form;
                // makeBrowsableOnly is applied before any start attempt. A parse failure is caught
                // below and leaves openIntentSuccess false.
                Intent uriIntent = Intent.parseUri(url, 1);
                IntentHelper.makeBrowsableOnly(uriIntent);
                if (!IntentHelper.startIntentIfResolvable(fragment3.searchEngineActivity, uriIntent)) 
                {
                	// If nothing resolves the intent, a store browser_fallback_url is tried first,
                	// then openMarketForPackage.
                	String browserFallbackUrl = uriIntent.getStringExtra("browser_fallback_url");
                    if(browserFallbackUrl!=null && browserFallbackUrl.startsWith("market://"))
                    {
                    	Intent marketIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(browserFallbackUrl));
                    	if(IntentHelper.startIntentIfResolvable(fragment3.searchEngineActivity, marketIntent))
                    	{
                    		openIntentSuccess = true;
                    	}
                    	else
                    	{
                    		openIntentSuccess = fragment3.openMarketForPackage(uriIntent);
                    	}

                    }
                    else
                    {
                    	openIntentSuccess = fragment3.openMarketForPackage(uriIntent);
                    }
                    
                	
                }
                else
                	openIntentSuccess = true;
            } catch (Exception e2) {
            }
            if (!openIntentSuccess) {
                // fall back to the store page of the intent's package
                String srchString = "package=";
                // Without a package= part nothing more is opened, but the link is still consumed.
                if (!url.contains(srchString))
                    return true;
                String pkgStr = url.substring(url.indexOf(srchString) + srchString.length());
                int end = pkgStr.indexOf(";");
                String marketUri = "https://play.google.com/store/apps/details?id="
                        + (end != -1 ? pkgStr.substring(0, end) : pkgStr);
                IntentHelper.openMarketWithWebFallback(fragment3.getActivity(), marketUri, true);
            }
            return true;
        } else if ("tel".equals(scheme)) {
            IntentHelper.dialNumber(this.fragment3.getActivity(), url);
            return true;
        }
        // A video stream requested from a page whose original URL is on either download site goes
        // to the download listener, with empty user agent, disposition and MIME type and an
        // unknown length (-1), instead of playing.
        if (url.contains(".googlevideo.com/videoplayback?")) 
        {
            String originalUrl = webView.getOriginalUrl();
            if (originalUrl != null && (originalUrl.contains("//savefrom.net") || originalUrl.contains("//sfrom.net"))) {
            	this.fragment3.downloadListener.onDownloadStart(url, "", "", "", -1);
                return true;
            }
        }
        // A true result from the helper consumes the link.
        if (IntentHelper.openTelegramLink(this.fragment3.getActivity(), url)) 
        {
            return true;
        }
        
        
        // Other non-web schemes such as mailto and media URLs are posted to LinkOpenRunnable, so
        // they run after this callback returns; its last argument tells the two cases apart.
        if (scheme != null && !scheme.equals("http") && !scheme.equals("https") && !scheme.equals("about")) {
            webView.post(new LinkOpenRunnable(this, url, webView, 0));
            return true;
        } else if (StringUtils.isMediaUrl(url)) {
            webView.post(new LinkOpenRunnable(this, url, webView, 1));
            return true;
        } else 
        {
        	BrowserPageFragment fragment3 = this.fragment3;
        	
            // The user-agent switch happens before returning false, so the WebView loads this URL
            // with the new agent.
            if (url.startsWith("https://accounts.google.com/signin/oauth/")) {
            	fragment3.applyUserAgent("1");
            	fragment3.authUserAgent = true;
            	fragment3.lensUserAgent = false;
            }
            else if (url.startsWith("https://lens.google.com/search?p=") || url.startsWith("https://www.google.com/search?vsrid=")) {
            	// The image-search pages get a fixed mobile browser agent.
            	fragment3.applyUserAgent("Mozilla/5.0 (iPhone; CPU iPhone OS 17_0_2 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) CriOS/117.0.5938.117 Mobile/15E148 Safari/604.1");
            	fragment3.lensUserAgent = true;
            	fragment3.authUserAgent = false;
            }
            else if ((fragment3.authUserAgent && !url.contains("google"))
                    || (fragment3.lensUserAgent && !url.startsWith("https://lens.google.com/search?p="))) {
            	// Leaving the sign-in flow (a URL without "google") or the image-search page
            	// restores the fragment's normal agent and clears both flags.
            	fragment3.applyUserAgent(fragment3.userAgent);
            	fragment3.authUserAgent = false;
            	fragment3.lensUserAgent = false;
            }
        }
        return false;
    }
}
