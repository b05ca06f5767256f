/*
 * Shows the search history list, or an empty or private-mode placeholder in its place.
 * onCreateView registers with the EventBus and builds the list with a clear-history footer and a
 * HistoryAdapter over the SearchHistory items; onDestroy unregisters. Three main-thread event
 * handlers keep the view in step. History changes redraw the list and toggle the placeholder,
 * reset events restore the pending view, and refresh events rerun updateHistoryView. A viewMode of
 * 1 or 2 selects the white or alpha colors and icons throughout.
 */
package fenromex.msearch.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import events.HistoryChangedEvent;
import events.HistoryViewResetEvent;
import events.ListRefreshEvent;
import app.handlers.HistoryListClickListener;
import fenromex.msearch.R;
import fenromex.msearch.ui.activity.NewMainActivity;
import fenromex.msearch.util.helpers.SearchHistory;
import fenromex.msearch.util.helpers.StyleManager;
import fenromex.msearch.util.helpers.WebProfileManager;
import app.suggest.HistoryAdapter;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HistoryFragment extends Fragment {

    public static final int NO_FLAG = 0;
    public WebProfileManager privacyHelper;
    public View pendingView;
    public ListView listView;
    public ViewGroup emptyLayout;
    public NewMainActivity mainActivity;
    public ImageView iconView;
    public TextView messageView;
    public HistoryAdapter historyAdapter;
    public LinearLayout.LayoutParams iconParams;
    /**
     * Copied from StyleManager's backCode in onCreateView; values 1 and 2 select the white or
     * alpha resources.
     */
    public int viewMode = 0;
    public Context appContext;
    public SearchHistory historyStore;
    public List historyItems;
    /**
     * While selectedIndex is not -1, pendingView and shownView are the pair that
     * refreshPendingView swaps back: pendingView is hidden and shownView is shown.
     */
    public int selectedIndex = -1;
    public View shownView;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // This registration is undone in onDestroy.
        EventBus.getDefault().register(this);
        this.appContext = getActivity().getApplicationContext();
        this.privacyHelper = WebProfileManager.getInstance(this.appContext);
        View root = inflater.inflate(R.layout.fragment_history, null);

        this.iconView = root.findViewById(R.id.ivHistoryPage);
        this.messageView = root.findViewById(R.id.tvHistoryPage);
        this.listView = root.findViewById(R.id.lvHistory);
        this.iconParams = (LinearLayout.LayoutParams) this.iconView.getLayoutParams();
        this.emptyLayout = root.findViewById(R.id.linLayoutEmptyList);
        this.historyItems = new ArrayList<>();
        this.mainActivity = (NewMainActivity) getActivity();

        this.viewMode = StyleManager.getInstance(this.appContext).backCode;
        // The footer row holds the clear-history button and its two dividers. It is added with
        // addFooterView before setAdapter, the order that older ListView versions require.
        View emptyView = inflater.inflate(R.layout.clear_history, null);
        messageView.setTextColor(ContextCompat.getColor(appContext, (viewMode == 1 || viewMode == 2) ? android.R.color.white : R.color.light_gray_alpha));
        TextView clearButton = emptyView.findViewById(R.id.tvClear);
        clearButton.setTextColor(ContextCompat.getColor(appContext, (viewMode == 1 || viewMode == 2) ? android.R.color.white : android.R.color.black));

        clearButton.setText(R.string.SVSRClearHistoryCellTitle);
        int adapterMode = HistoryAdapter.DEFAULT_MODE;
        int dividerColor = ContextCompat.getColor(mainActivity,
                (viewMode == 1 || viewMode == 2) ? R.color.searchPanelDividerAlpha : R.color.searchPanelDivider);
        emptyView.findViewById(R.id.topHistoryDivider).setBackgroundColor(dividerColor);
        emptyView.findViewById(R.id.bottomHistoryDivider).setBackgroundColor(dividerColor);
        listView.addFooterView(emptyView);

        this.historyStore = SearchHistory.getInstance(appContext);
        // historyItems becomes the same list object as SearchHistory.items, so the adapter and the
        // size checks below see changes made to the store.
        historyItems = (List) historyStore.items;
        // An empty history hides the list right away; updateHistoryView below repeats this choice
        // and also handles private mode.
        if (historyItems.size() == 0) {
            listView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
        historyAdapter = new HistoryAdapter(getActivity(), historyItems, mainActivity.searchInput, this, viewMode);
        listView.setAdapter(historyAdapter);
        // In HistoryListClickListener, mode 0 handles taps and mode 1 handles long presses.
        listView.setOnItemClickListener(new HistoryListClickListener(this, 0));
        listView.setOnItemLongClickListener(new HistoryListClickListener(this, 1));
        updateHistoryView();
        return root;
    }

    @Override
    public final void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public final void refreshPendingView() {
        // With no selection (-1) nothing changes; otherwise the pending view becomes GONE (8) and
        // the shown view VISIBLE (0).
        if (selectedIndex != -1) {
            pendingView.setVisibility(8);
            shownView.setVisibility(0);
        }
    }

    public final void updateHistoryView() {
        // a non-zero iconId below marks the private mode sizes
        int iconId = 0;
        // Private mode always shows the placeholder with the incognito icon, even when history has
        // items.
        if (privacyHelper.privateMode) {
            messageView.setText(R.string.SVSearchPrivateMode);
            iconId = R.drawable.incognito_icon_history;
            if (viewMode == 1 || viewMode == 2) {
                iconId = R.drawable.incognito_icon_history_white;
            }
            listView.setVisibility(8);
            emptyLayout.setVisibility(0);
            iconView.setImageResource(iconId);
        } else {
            messageView.setText(R.string.SVEmptyHistoryTableMessage);
            if (historyItems.size() > 0) {
                emptyLayout.setVisibility(8);
                listView.setVisibility(0);
            } else {
                listView.setVisibility(8);
                emptyLayout.setVisibility(0);
            }
            iconId = R.drawable.history_recent;
            if (viewMode == 1 || viewMode == 2) {
                iconId = R.drawable.history_recent_white;
            }
            iconView.setImageResource(iconId);
            // Resetting to 0 selects the empty-history margin and size below.
            iconId = 0;
        }
        // For example, private mode with viewMode 1 uses incognito_icon_history_white with
        // history_private_margin and a square icon sized by history_private; normal mode uses the
        // history_query_empty pair.
        iconParams.setMargins(0, 0, 0,
                appContext.getResources().getDimensionPixelOffset(iconId != 0 ? R.dimen.history_private_margin : R.dimen.history_query_empty_margin));
        int imageDimension = appContext.getResources().getDimensionPixelOffset(iconId != 0 ? R.dimen.history_private : R.dimen.history_query_empty);
        iconParams.width = imageDimension;
        iconParams.height = imageDimension;
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(HistoryChangedEvent msg) {
        // Before onCreateView has run there is no adapter, and only the pending view refresh happens.
        if (historyAdapter != null) {
            // Both branches notify the adapter. An empty list also clears the selection and both
            // views, so the refreshPendingView call below does nothing.
            if (historyItems.size() > 0) {
                historyAdapter.notifyDataSetChanged();
                listView.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
            } else {
                historyAdapter.notifyDataSetChanged();
                listView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                selectedIndex = -1;
                shownView = null;
                pendingView = null;
            }
        }
        refreshPendingView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(HistoryViewResetEvent msg) {
        refreshPendingView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ListRefreshEvent msg) {
        updateHistoryView();
    }

}
