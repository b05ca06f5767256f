/*
 * Gives each VisualHistoryActivity fragment the application context, the VisualHistory singleton
 * and its host activity, and keeps it registered with EventBus from onCreate to onDestroy.
 * getDisplayTitle turns a history entry into a short label for display.
 */
package fenromex.msearch.ui.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.EventBus;
import fenromex.msearch.R;
import fenromex.msearch.data.item.VisualHistoryItem;
import fenromex.msearch.ui.activity.VisualHistoryActivity;
import fenromex.msearch.util.helpers.StringUtils;
import fenromex.msearch.util.helpers.VisualHistory;

public abstract class VisualHistoryBaseFragment extends Fragment {

    public Context appContext;

    public VisualHistory visualHistoryHelper;

    public VisualHistoryActivity historyActivity;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.appContext = getActivity().getApplicationContext();
        // Registered here and unregistered in onDestroy(). The two calls must stay paired.
        EventBus.getDefault().register(this);
        visualHistoryHelper = VisualHistory.getInstance(appContext);
        // The host must be a VisualHistoryActivity, or the cast fails.
        historyActivity = (VisualHistoryActivity) getActivity();
    }

    @Override
    public final void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Does nothing here; subclasses can override it to react to a new selected count.
     */
    public void onSelectionChanged(int selectedSize) { }

    /**
     * For a search entry, the stored text in url is shown, or a default string when it is empty.
     * For a page, it shows host plus encoded path with one trailing slash removed, so host
     * site.test and path /a/ give site.test/a. A URL with no host shows only its path, or an empty
     * string, and an empty url also gives an empty string.
     */
    public final String getDisplayTitle(VisualHistoryItem item) {
        String result = "";
        if (!item.isSearch) {
            if (!StringUtils.isEmpty(item.url)) {
                Uri uri = Uri.parse(item.url);
                result = uri.getHost() + uri.getEncodedPath();
                if (uri.getHost() == null) {
                    result = uri.getEncodedPath() == null ? "" : uri.getEncodedPath();
                }
                if (result.endsWith("/")) {
                    result = result.substring(0, result.length() - 1);
                }
            }
        } else {
            result = StringUtils.isEmpty(item.url) ? appContext.getString(R.string.VHVSearchResultTitleDef) : item.url;
        }
        return result;
    }
}
