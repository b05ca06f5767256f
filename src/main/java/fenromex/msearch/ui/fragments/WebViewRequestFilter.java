/*
 * Base fragment that decides which WebView sub-requests to block as ads and wires download
 * handling into its WebView. onCreate must run first, since it fills the context, shared stats,
 * preferences and ad-block manager that interceptRequest reads. interceptRequest returns an empty
 * response for a blocked URL and null to let the WebView load it; setupWebView attaches the
 * blob-download script bridge and the download listener.
 */
package fenromex.msearch.ui.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebResourceResponse;

import androidx.preference.PreferenceManager;

import java.util.Iterator;

import app.data.DownloadHelper;
import app.network.DownloadBlobHandler;
import app.network.ImageRequest;
import fenromex.msearch.data.item.rest.AppInfo;
import fenromex.msearch.util.helpers.AppParamsManager;
import stats.AdBlockStats;

public class WebViewRequestFilter extends BaseWebFragment {

       
    public Context context = null;
    public int blockedCount= 0;
    public SharedPreferences prefs;
    public ImageRequest adBlockManager;
    /**
     * Page URL passed to the manager as the context of each request; blockedCount counts the
     * requests blocked here.
     */
    public String currentUrl = "";
    
    public AdBlockStats adBlockStats;
    public DownloadStartListener downloadListener;
    public DownloadHelper contextMenuHelper;
    public DownloadBlobHandler blobInterface;
    /**
     * Title of the page that sent the user to a download site (savefrom.net); it names the file.
     */
    public String downloadPageTitle = "";
    public String pendingUrl = "";

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

        Context mAppContext = getActivity().getApplicationContext();
        this.context = mAppContext;

        // The stats object is a lazily created static instance, shared by all fragments and built
        // with the application context.
        if(AdBlockStats.instance == null)
        	AdBlockStats.instance = new AdBlockStats(mAppContext);
        this.adBlockStats = AdBlockStats.instance;

        this.prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        
        this.adBlockManager = ImageRequest.getInstance(this.context);
        
    }
	
	public final WebResourceResponse interceptRequest(String url) 
	{
        // Without a manager, nothing is ever blocked.
        if (adBlockManager != null)
        {
        	// block ads in news feed only if user has custom settings
        	if((this instanceof BaseNewsFeedFragment))
        	{
        		String mod = prefs.getString("news_feed_name", "");
	        	if(!"custom".equals(mod))
	        	{
	        		// Null means the request loads normally and nothing is counted.
	        		return null;
	        	}
	        }

            boolean blocked;
            if (adBlockManager.limitAds) {
                blocked = adBlockManager.isBlockedRequest(currentUrl, url);
            } else {
                // when the ad-block manager is off, only the app's default lists are checked
                synchronized (adBlockManager) {
                    blocked = false;
                    // The shared manager's lock is held while its app info lists are read; a null
                    // appInfo leaves the request unblocked by this step.
                    AppInfo appInfo = ((AppParamsManager) adBlockManager.appParams).appInfo;
                    if (appInfo != null) {
                        Iterator<String> iterator = url.contains(".js")
                                ? appInfo.adblock_default_list_js.iterator()
                                : appInfo.adblock_default_list_html.iterator();
                        while (iterator.hasNext()) {
                            String part = iterator.next();
                            if (!TextUtils.isEmpty(part) && url.contains(part)) {
                                blocked = true;
                                break;
                            }
                        }
                    }
                }
            }
            
            // isBlockedUrl is checked in both modes, after the list checks.
            if (blocked || adBlockManager.isBlockedUrl(url)) 
            {
            	adBlockStats.dirty = true;
            	adBlockStats.count++;
            	blockedCount++;
                // A text/plain response with null data is returned in place of the real resource.
                return new WebResourceResponse("text/plain", "UTF-8", null);
            }
        }

        return null;
    }
	
    public final void setupWebView() 
	{
        blobInterface = new DownloadBlobHandler(getActivity().getApplicationContext(), getChildFragmentManager(), webView);
        // Page scripts reach the blob handler under the name AndroidDownloadBlob; webView must
        // already exist and getActivity must be non-null.
        webView.addJavascriptInterface(blobInterface, "AndroidDownloadBlob");

        contextMenuHelper = new DownloadHelper(getActivity(), getChildFragmentManager());

        downloadListener = new DownloadStartListener(this);
        webView.setDownloadListener(downloadListener);
    }
	
}
