/*
 * Base fragment for the visual history screens. It captures the application context in onCreate
 * and turns a VisualHistoryItem into header text, while subclasses supply onSwipeDismiss.
 * getDisplayText reads appContext, so it works only after onCreate has run.
 */
package fenromex.msearch.ui.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import core.StringUtils;

import fenromex.msearch.R;
import fenromex.msearch.data.item.VisualHistoryItem;

public abstract class FragmentVisualHistory extends Fragment {
    /**
     * Stays null until onCreate runs.
     */
    public Context appContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getActivity().getApplicationContext();
    }

    public final String getDisplayText(VisualHistoryItem item) {
        String pageDisplayName = "";
        if (item.isSearchResult) {
            String url = item.url;
            if (StringUtils.isEmpty(url)) {
                pageDisplayName = appContext.getString(R.string.VHVSearchResultTitleDef);
            } else {
                pageDisplayName = url;
            }
        } else {
            String shortUrl = item.url;
            if (!StringUtils.isEmpty(shortUrl)) {
                Uri uri = Uri.parse(shortUrl);
                pageDisplayName = uri.getHost() + uri.getEncodedPath();
                if (pageDisplayName.endsWith("/")) {
                    pageDisplayName = pageDisplayName.substring(0, pageDisplayName.length() - 1);
                }
            }
        }
        return pageDisplayName;
    }

    public static String getTitle(VisualHistoryItem item) {
        String name = item.title;
        return name;
    }

    /**
     * The default does nothing; both subclasses override it.
     */
    public void onSwipeDismiss(int position) {
        // У переопределяющих классов должен быть код
    }
}
