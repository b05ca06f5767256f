/*
 * Shows visual history items as a horizontal pager of child pages with a dot indicator, a
 * clear-all button and a caption for the current page. onCreateView builds the pager and binds
 * page 0; bindItem fills the caption and currentUrl, which onClick copies when the caption is
 * tapped. onSelectionChanged plays an exit animation for the current page and hands the next step
 * to AnimationStepListener, while removeItem drops an item from both the adapter list and the
 * helper. showClearAllButton decides whether the button or the indicator is shown and survives
 * recreation through saved state; a ClearHistoryEvent refreshes the pager.
 */
package fenromex.msearch.ui.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.button.MaterialButton;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

import app.suggest.VisualHistoryPagerAdapter;
import app.dispatch.TaskRunnable;
import events.ClearHistoryEvent;
import app.handlers.ActionRunnable;
import app.handlers.AnimationStepListener;
import app.handlers.PageChangeListener2;
import app.history.SearchRepository;
import fenromex.msearch.R;
import fenromex.msearch.data.item.SearchEngine;
import fenromex.msearch.data.item.VisualHistoryItem;
import fenromex.msearch.ui.activity.ActivityAnalitics;
import fenromex.msearch.ui.view.AnimationViewPager;
import fenromex.msearch.util.helpers.AppUtils;
import fenromex.msearch.util.helpers.SearchEngineManager;
import fenromex.msearch.util.helpers.StringUtils;
import fenromex.msearch.util.helpers.ToastHelper;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VisualHistoryFragment3 extends VisualHistoryBaseFragment implements View.OnClickListener {

    public VisualHistoryPagerAdapter pagerAdapter;
    public AnimationViewPager historyPager;
    public CirclePageIndicator pageIndicator;
    public MaterialButton clearAllButton;
    public TextView pageNameView;
    public TextView pageUrlView;
    public VisualHistoryFragment2 historyItemView;
    /**
     * Gate for onSelectionChanged: it is cleared before an exit animation starts, and nothing in
     * this class sets it back to true.
     */
    public boolean canAnimate = true;
    public boolean isBusy = false;
    /**
     * True once an item has been removed; the clear-all button then replaces the indicator, and
     * the flag is saved and restored with the instance state.
     */
    public boolean showClearAllButton = false;
    /**
     * URL copied by a tap on the caption; set by bindItem and empty until a bound item provides
     * one.
     */
    public String currentUrl = "";

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Restored before the views are built so that the button-or-indicator choice below
            // uses it.
            showClearAllButton = savedInstanceState.getBoolean("show_clear_all_button", false);
        }

        View view = inflater.inflate(R.layout.fragment_vis_history_horizontal, null);
        pageNameView = view.findViewById(R.id.tvPageName);
        pageNameView.setOnClickListener(this);
        pageUrlView = view.findViewById(R.id.tvPageUrl);
        pageUrlView.setOnClickListener(this);

        historyPager = view.findViewById(R.id.vpHistory);
        historyPager.animationDuration = 300;
        pagerAdapter = new VisualHistoryPagerAdapter(appContext, getChildFragmentManager());
        historyPager.setAdapter(pagerAdapter);

        // Tells the host whether there is anything to show as soon as the adapter exists.
        historyActivity.updateLayout(pagerAdapter.getCount() > 0);

        int screenWidth = AppUtils.getScreenWidth(getActivity());
        FragmentActivity activity = getActivity();
        int calcWidth = Math.min(AppUtils.getScreenWidth(activity), AppUtils.getScreenHeight(activity));
        // calcWidth is the shorter screen side. Worked example for the negative page margin below:
        // portrait 1080x1920 with a 60 px margin gives -(1080 - (1080 - 60)) = -60; landscape
        // 1920x1080 gives -(1920 - 1020) = -900.
        int margin = appContext.getResources().getDimensionPixelOffset(R.dimen.vis_history_margin);

        // negative page margin so that the neighbouring pages are visible at the sides
        int screenPadding = (screenWidth - (calcWidth - margin)) * (-1);

        // setPageMargin rescales the scroll position to the new margin rather than jumping.
        historyPager.setPageMargin(screenPadding);
        historyPager.setClipChildren(false);
        // Keeps five pages on each side alive; the pager repopulates only when the limit actually
        // changes.
        historyPager.setOffscreenPageLimit(5);
        pageIndicator = view.findViewById(R.id.circlePageIndicator);
        pageIndicator.setViewPager(historyPager);
        // Dots: the selected page is white and the others use light gray for both fill and stroke;
        // each setter is followed by invalidate.
        int whiteColor = getResources().getColor(android.R.color.white);
        pageIndicator.setFillColor(whiteColor);
        pageIndicator.invalidate();
        int grayColor = getResources().getColor(R.color.light_gray_circle);
        pageIndicator.setPageColor(grayColor);
        pageIndicator.invalidate();
        int grayColor2 = getResources().getColor(R.color.light_gray_circle);
        pageIndicator.setStrokeColor(grayColor2);
        pageIndicator.invalidate();
        clearAllButton = view.findViewById(R.id.btnClear);
        // The label depends on whether the helper holds only tabs: close all versus clear all.
        clearAllButton.setText(visualHistoryHelper.onlyTabs ? R.string.CommonCloseAll : R.string.CommonClearAll);
        if (showClearAllButton) {
            clearAllButton.setVisibility(View.VISIBLE);
            pageIndicator.setVisibility(View.INVISIBLE);
        } else {
            clearAllButton.setVisibility(View.GONE);
            pageIndicator.setVisibility(View.VISIBLE);
        }
        clearAllButton.setOnClickListener(this);

        // Fills the caption for the first page; with no items the index error is swallowed in
        // bindItem and the caption stays empty.
        bindItem(0, pagerAdapter);

        PageChangeListener2 listener = new PageChangeListener2(this, 1);
        pageIndicator.setOnPageChangeListener(listener);

        // With fewer than two pages the indicator is hidden, even when the clear-all button is
        // hidden too.
        if (pagerAdapter.items.size() < 2) {
            pageIndicator.setVisibility(View.INVISIBLE);
        }

        // post defers the task to the view's message queue, so it runs after this method has
        // returned the view; it receives the same listener as the indicator.
        historyPager.post(new TaskRunnable(19, this, listener));

        return view;
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Only the clear-all flag is saved; the pager position is not.
        outState.putBoolean("show_clear_all_button", showClearAllButton);
    }

    @Override
    public final void onSelectionChanged(int mode) {
        // An empty pager only updates the host layout; otherwise the helper is marked dirty before
        // any animation.
        if (pagerAdapter.getCount() == 0) {
            historyActivity.updateLayout(false);
        } else {
            visualHistoryHelper.dirty = true;
            if (canAnimate) {
                try {
                    final int position = historyPager.getCurrentItem();
                    // Only a current item inside the adapter's range is animated.
                    if (position >= 0 && position < pagerAdapter.getCount()) {
                        canAnimate = false;
                        Animation anim;
                        VisualHistoryFragment2 itemView = (VisualHistoryFragment2) pagerAdapter.fragmentsByPosition.get(position);
                        if (itemView != null && itemView.mainView != null) {
                            // Mode 1 slides the page out at the bottom; any other mode uses the
                            // top exit animation.
                            if (mode == 1) {
                                anim = AnimationUtils.loadAnimation(appContext, R.anim.vis_history_exit_bottom);
                            } else {
                                anim = AnimationUtils.loadAnimation(appContext, R.anim.vis_history_exit_top);
                                Animation animBack = AnimationUtils.loadAnimation(appContext, R.anim.vis_history_exit_top);
                                itemView.mainView.startAnimation(animBack);
                            }

                            itemView.mainView.startAnimation(anim);
                            // AnimationStepListener gets the animated position, step 1 and this
                            // fragment.
                            anim.setAnimationListener(new AnimationStepListener(position, 1, this));
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    public final void bindItem(int position, VisualHistoryPagerAdapter adapter) {
        try {
            // An index past the end throws IndexOutOfBoundsException, caught below, which leaves
            // the caption and currentUrl unchanged.
            VisualHistoryItem item = (VisualHistoryItem) adapter.items.get(position);
            if (item != null) {
                String displayName = item.title;
                pageNameView.setText(displayName);

                SearchRepository.getInstance(appContext);
                FragmentActivity activity = getActivity();
                String displayTitle = getDisplayTitle(item);
                ActionRunnable callback = new ActionRunnable(this, 2);
                // The saved-page lookup runs with the item's display title and an ActionRunnable
                // bound to this fragment with code 2.
                SearchRepository.openSavedPage(activity, callback, displayTitle);
                // For a search item the URL is rebuilt from the engine whose short name matches
                // item.engine; if several match the last one wins, and if none match or the engine
                // is empty currentUrl keeps its previous value.
                if (item.isSearch) {
                    if (!StringUtils.isEmpty(item.engine)) {
                        ArrayList<SearchEngine> engines = SearchEngineManager.getInstance(appContext).getEngines();
                        for (SearchEngine engine : engines) {
                            if (item.engine.equals(engine.getShortName())) {
                                String searchUrl = StringUtils.buildSearchUrl(appContext, engine, item.url, false);
                                currentUrl = searchUrl;
                            }
                        }
                    }
                } else {
                    currentUrl = item.url;
                }

            }
        } catch (IndexOutOfBoundsException e) {
        }
    }

    public final void removeItem(int position) {
        // Removing an item switches the footer to the clear-all button, and the flag keeps that
        // choice across recreation.
        pageIndicator.setVisibility(View.INVISIBLE);
        showClearAllButton = true;
        VisualHistoryItem item = (VisualHistoryItem) pagerAdapter.items.remove(position);
        if (item != null) {
            visualHistoryHelper.removeItem(item);
        }
        // The button is shown only while items remain.
        if (pagerAdapter.getCount() > 0) {
            clearAllButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onClick(View v) {
        int id = v.getId();
        // Taps on the title or URL copy currentUrl, and only when it is non-empty; the clear
        // button clears history through the host and reports the click.
        if (id != R.id.tvPageName && id != R.id.tvPageUrl) {
            if (id == R.id.btnClear) {
                historyActivity.clearHistory();
                ActivityAnalitics.reportVisualHistoryClick("clearall");
            }
        } else if (!StringUtils.isEmpty(currentUrl)) {
            ClipboardManager clipboard = (ClipboardManager) historyActivity.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("history_url", currentUrl);
            clipboard.setPrimaryClip(clip);

            ToastHelper.showToast(R.string.PBURLHasBeenCopied, Toast.LENGTH_SHORT, appContext);
        }
    }

    /**
     * Delivered on the main thread by EventBus; type 0 events and events arriving before the
     * adapter exists are ignored, and an emptied pager switches the host to its empty layout.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ClearHistoryEvent event) {
        if (event.type != 0 && pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
            if (pagerAdapter.getCount() == 0) {
                historyActivity.updateLayout(false);
            }
        }
    }

}
