/*
 * Base for list fragments that show a RecyclerView with a round action button and, for the three
 * subclasses named in hasSearchPanel, a search panel. onCreate registers on the EventBus, and
 * onDestroy unregisters and removes every copy of this fragment from MultiAdapter's listeners
 * list, which initViews adds to. updateDeleteButton asks isDeleteVisible whether the button shows.
 * In selection mode it turns the button into a trash button and hides the browser panel.
 * Subclasses supply canShowPanel, and a ListRefreshEvent re-applies the toolbar colour.
 */
package fenromex.msearch.ui.fragments;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import events.ListRefreshEvent;
import fenromex.msearch.R;
import fenromex.msearch.ui.activity.FragmentSaveBookmarkList;
import fenromex.msearch.util.helpers.StyleManager;
import app.ui.ChangeListener;
import app.ui.MultiAdapter;

import java.util.ArrayList;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseSearchFragment extends Fragment implements ChangeListener {
    public static final int DEFAULT_FLAG = 0;
    public Context appContext;
    public ImageView deleteButton;
    public EditText searchEditText;
    public View closeSearchButton;
    public RecyclerView recyclerView;

    public View searchLayout;
    public boolean selectionMode = false;
    public boolean updatePending = false;
    public View browserPanel;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here because updateDeleteButton and applyColors read appContext, so both need
        // onCreate to have run first.
        appContext = getActivity().getApplicationContext();
        EventBus.getDefault().register(this);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        ((ArrayList) MultiAdapter.getInstance().listeners).remove(this);
        // initViews (and HistoryListFragment) may have added this more than once; drop every copy.
        while (((ArrayList) MultiAdapter.getInstance().listeners).remove(this)) {
        }
    }

    /**
     * Must run on the inflated view before updateDeleteButton or applyColors, which dereference
     * deleteButton and, with a search panel, browserPanel and searchLayout. Each call adds this
     * fragment to the listeners list again.
     */
    public final void initViews(View view) {
        deleteButton = (ImageView) view.findViewById(
                R.id.ivDelete);
        recyclerView = (RecyclerView) view.findViewById(
                R.id.lvReading);
        // For fragments without a search panel, browserPanel, searchEditText, closeSearchButton
        // and searchLayout stay null, and deleteButton gets no click listener here.
        if (hasSearchPanel()) {
            browserPanel = view.findViewById(R.id.linLayoutBrowserPanel);
            searchEditText = (EditText) view.findViewById(
                    R.id.etTextSearch);
            closeSearchButton = view.findViewById(
                    R.id.ivCloseTextSearch);
            searchLayout = view.findViewById(R.id.searchTextLayout);

            closeSearchButton.setOnClickListener(new SearchToggleListener(this, 0));
            deleteButton.setOnClickListener(new SearchToggleListener(this, 1));

            searchEditText.addTextChangedListener(new SearchFilterWatcher(this, 3));
        }
        ((ArrayList) MultiAdapter.getInstance().listeners).add(this);

        // Added for every subclass, with or without a search panel.
        recyclerView.addOnScrollListener(new DeleteButtonScrollListener(this, 1));
    }

    public final boolean hasSearchPanel() {
        return (this instanceof HistoryListFragment
                || this instanceof ReadingListFragment || this instanceof FragmentSaveBookmarkList);
    }

    /**
     * Without a search panel the flag stays 0. With one, the flag is 1 unless browserPanel is
     * visible. Example: panel visible, selectionMode false gives false; panel visible,
     * selectionMode true and canShowPanel false gives true.
     */
    public final boolean isDeleteVisible() {
        int visibilityFlag = DEFAULT_FLAG;
        if (hasSearchPanel()) {
            visibilityFlag = 1;
            if (browserPanel != null && browserPanel.getVisibility() == View.VISIBLE)
                visibilityFlag = 0;
        }

        // The button is hidden only when the flag is 0 and either no selection is active or the
        // subclass says the panel can show.
        if ((visibilityFlag == 0) && (!selectionMode || canShowPanel())) return false;
        return true;
    }

    public final void updateDeleteButton() {
        if (isDeleteVisible()) {
            deleteButton.setVisibility(View.VISIBLE);
            if (hasSearchPanel()) {
                int padding;
                // Selection mode sets the trash icon with 2dp padding and hides browserPanel, so
                // the next isDeleteVisible sees a non-visible panel and keeps the button shown.
                // Otherwise it uses the search icon with 12dp padding.
                if (selectionMode) {
                    deleteButton.setImageResource(R.drawable.trash);
                    padding = appContext.getResources().getDimensionPixelSize(R.dimen.common_2dp);
                    browserPanel.setVisibility(View.GONE);
                    // The cast assumes the list's parent is a FrameLayout.
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) recyclerView.getLayoutParams();
                    params.bottomMargin = 0;
                } else {
                    deleteButton.setImageResource(R.drawable.center_search_btn);
                    padding = appContext.getResources().getDimensionPixelSize(R.dimen.common_12dp);
                }
                deleteButton.setPadding(padding, padding, padding, padding);
            }
        } else {
            deleteButton.setVisibility(View.GONE);
        }
        // Cleared on every call, so a later updateEmptyView acts again.
        updatePending = false;
    }

    /**
     * Empty hook that subclasses may override.
     */
    public void onPanelChanged() {
    }

    /**
     * Called when the list's rows were replaced: an empty list changes what canShowPanel() says,
     * so the round button is re-evaluated unless its fade-out is running.
     */
    public final void updateEmptyView() {
        if (!updatePending) {
            updateDeleteButton();
        }
    }

    public abstract boolean canShowPanel();

    /**
     * Tints the gray circle selector with the toolbar colour using SRC_ATOP. It needs initViews
     * first, and searchLayout only exists for search-panel subclasses.
     */
    public void applyColors() {
        Drawable buttonBackground = ContextCompat.getDrawable(appContext, R.drawable.selector_gray_circle);
        int color = StyleManager.getInstance(getContext()).getToolbarColor();

        buttonBackground.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        deleteButton.setBackground(buttonBackground);

        if (hasSearchPanel())
            searchLayout.setBackgroundColor(color);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ListRefreshEvent event) {
        // Runs on the main thread because the subscription requests MAIN, so touching views here
        // is allowed.
        applyColors();
    }
}
