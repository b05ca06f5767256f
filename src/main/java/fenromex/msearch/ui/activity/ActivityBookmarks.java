/*
 * Hosts three list screens (saved sites, a reading list and history) as fragments in one
 * container, switched by tabs in a segmented header, with an edit mode for the saved-sites and
 * reading lists. onCreate reads launch extras, adds all three fragments and picks the first tab
 * from the saved or requested mode, and onClick then shows one fragment and hides the other two.
 * The mode field carries the active tab across clicks, instance saves and the add button, and a
 * flag on the application object reopens history on the next launch. Selected URLs and child
 * results go back to the caller through setResult before finishing.
 */
package fenromex.msearch.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.ui.ChangeListener;
import app.ui.MultiAdapter;

import events.ListRefreshEvent;

import io.appmetrica.analytics.AppMetrica;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import fenromex.msearch.R;
import fenromex.msearch.SearchApp;
import fenromex.msearch.data.item.Bookmark;
import fenromex.msearch.data.item.ReadingItem;
import fenromex.msearch.ui.fragments.BookmarksFragment;
import fenromex.msearch.ui.fragments.HistoryListFragment;
import fenromex.msearch.ui.fragments.ReadingListFragment;
import fenromex.msearch.util.helpers.StringUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Recolors its header from the inherited theme and re-colors again on each ListRefreshEvent
 * delivered on the main thread.
 */
public class ActivityBookmarks extends ActivityImport implements View.OnClickListener {
    public FragmentManager fragmentManager;
    public Bookmark bookmarkEdit;
    /**
     * Active tab: 1 saved sites, 2 reading list, 3 history; saved under "choose_bookmark_fragment"
     * and read by the add button to pick what to create.
     */
    public int mode = 1;
    public BookmarksFragment speedLinkFragment;
    public HistoryListFragment historyFragment;
    public ReadingListFragment readingFragment;
    public Button changeBookmarkButton;
    public Button closeButton;
    /**
     * Set only when the screen opens on tab 1 and never cleared, so after that start the close
     * button always leaves the screen.
     */
    public boolean inEditMode = false;
    public View favSitesView;
    public View favPagesView;
    public View historyView;
    public View addBookmarkLayout;
    public TextView titleView;
    public boolean firstNotActive = false;
    public boolean openInCurBrowser;
    public SearchApp app;
    public View titleLayout;
    public String fromSource = "";

    /**
     * Lets list fragments hand a chosen URL and its new-tab choice back to whatever started the
     * given activity, with RESULT_OK, and then closes that activity.
     */
    public static void finishWithUrl(FragmentActivity activity, String url, boolean isNewTab) {
        Intent in = new Intent();
        in.putExtra("search_engine_url", url);
        in.putExtra("extra_is_open_new_tab", isNewTab);
        activity.setResult(Activity.RESULT_OK, in);
        activity.finish();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 56 is forwarded: the child's data becomes this screen's result and the
        // screen closes, so the URL goes straight to the caller.
        if (resultCode == Activity.RESULT_OK && requestCode == 56) {
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    @Override
    public final void onBackPressed() {
        // Backing out reports RESULT_OK with no data, so the caller cannot tell a plain close from
        // a pick by the result code alone.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            // Saved-sites tab: mark its indicator, show its fragment, hide the other two.
            case R.id.layoutFavSites: {
                mode = 1;
                favSitesView.setVisibility(View.VISIBLE);
                favPagesView.setVisibility(View.GONE);
                historyView.setVisibility(View.GONE);
                FragmentTransaction fragTransaction = fragmentManager.beginTransaction();
                fragTransaction.hide(readingFragment);
                fragTransaction.hide(historyFragment);
                fragTransaction.show(speedLinkFragment);
                fragTransaction.commit();
                titleView.setText(R.string.BEBookmarksListModeSegmentControlTitle);
                break;
            }
            case R.id.layoutFavPages: {
                mode = 2;
                favPagesView.setVisibility(View.VISIBLE);
                favSitesView.setVisibility(View.GONE);
                historyView.setVisibility(View.GONE);
                FragmentTransaction fragTransaction2 = fragmentManager.beginTransaction();
                fragTransaction2.hide(speedLinkFragment);
                fragTransaction2.hide(historyFragment);
                fragTransaction2.show(readingFragment);
                fragTransaction2.commit();
                // The close label reads Done only while editing, so the reading tab keeps the add
                // button shown and the edit button hidden in that state.
                if (closeButton.getText().equals(getString(R.string.Done))) {
                    addBookmarkLayout.setVisibility(View.VISIBLE);
                    changeBookmarkButton.setVisibility(View.GONE);
                    changeBookmarkButton.setClickable(false);
                }
                ((SearchApp) getApplication()).nightChecked = false;
                titleView.setText(R.string.BEReadingListModeSegmentControlTitle);
            } break;
            case R.id.layoutHistory:
                showHistory();
                break;
            case R.id.btnClose:
                // Leaves the screen when the label reads Close or the screen opened in edit mode;
                // otherwise it ends editing by telling every registered list listener false, then
                // restores the Edit button and the Close label.
                if (closeButton.getText().toString().equals(getString(R.string.BETopCloseButton)) || inEditMode ) {
                    onBackPressed();
                } else {
                    for (ChangeListener listener : (ArrayList<ChangeListener>) MultiAdapter.getInstance().listeners) {
                        listener.onChanged(false);
                    }
                    changeBookmarkButton.setText(R.string.SBEVEditTitle);
                    addBookmarkLayout.setVisibility(View.GONE);
                    changeBookmarkButton.setVisibility(View.VISIBLE);
                    changeBookmarkButton.setClickable(true);
                    closeButton.setText(R.string.BETopCloseButton);
                }
                break;
            case R.id.btnChangeBookmark:
                // Enters edit mode: the label switches to Done, which the close branch and the
                // reading tab test, and every list listener receives true.
                changeBookmarkButton.setVisibility(View.GONE);
                changeBookmarkButton.setClickable(false);
                closeButton.setText(R.string.Done);
                addBookmarkLayout.setVisibility(View.VISIBLE);
                for (ChangeListener listener : (ArrayList<ChangeListener>) MultiAdapter.getInstance().listeners) {
                    listener.onChanged(true);
                }
                break;
            case R.id.ivAddBookmark: {
                // Creates a new entry for the active tab; for a mode outside 1 to 3 nothing
                // happens.
                switch (mode) {
                    case 1:
                        Intent intent = new Intent(ActivityBookmarks.this, ActivityChangeBookmark.class);
                        Bookmark bookmark = new Bookmark();
                        // A fresh bookmark with id -777 plus add_new_element tells the editor it
                        // is adding, not changing an existing one.
                        bookmark.setId(-777);
                        intent.putExtra("reading_item", bookmark);
                        intent.putExtra("add_new_element", true);
                        startActivity(intent);
                        Map<Object, Object> params = new HashMap<>();
                        params.put("action", "tap");
                        AppMetrica.reportEvent("CustomSpeedDial");

                        break;
                    case 2:
                        Intent intentReading = new Intent(ActivityBookmarks.this, ActivityChangeReading.class);
                        intentReading.putExtra("add_new_element", true);
                        intentReading.putExtra("reading_item", new ReadingItem("", "", ""));
                        startActivity(intentReading);
                        break;
                    case 3:
                        // On the history tab the add button opens a new tab instead, honoring the
                        // current-browser choice from the launch extras.
                        VisualHistoryActivity.openNewTab(ActivityBookmarks.this, openInCurBrowser);
                        break;
                }
                break;
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (SearchApp) getApplication();
        setContentView(R.layout.activity_bookmarks);
        favSitesView = findViewById(R.id.viewFavSites);
        favPagesView = findViewById(R.id.viewFavPages);
        historyView = findViewById(R.id.viewHistory);
        findViewById(R.id.layoutFavSites).setOnClickListener(this);
        findViewById(R.id.layoutFavPages).setOnClickListener(this);
        findViewById(R.id.layoutHistory).setOnClickListener(this);
        changeBookmarkButton = (Button) findViewById(R.id.btnChangeBookmark);
        changeBookmarkButton.setOnClickListener(this);
        titleLayout = findViewById(R.id.layoutTitle);
        ViewGroup mainContainer = (ViewGroup) findViewById(R.id.mainContainer);
        closeButton = (Button) findViewById(R.id.btnClose);
        closeButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tvTitle);
        addBookmarkLayout = findViewById(R.id.addBookmarkLayout);
        View ivAddBookmark = findViewById(R.id.ivAddBookmark);
        ivAddBookmark.setOnClickListener(this);
        fragmentManager = getSupportFragmentManager();

        Intent intent = getIntent();
        // A saved mode wins over the launch extra so rotation keeps the chosen tab; both fall back
        // to 1.
        if (savedInstanceState != null)
            mode = savedInstanceState.getInt("choose_bookmark_fragment", 1);
        else
            mode = intent.getIntExtra("choose_bookmark_fragment",1);
        firstNotActive = intent.getBooleanExtra("get_first_not_active", false);

        bookmarkEdit = intent.getParcelableExtra("bookmark_edit");

        openInCurBrowser = intent.getBooleanExtra("open_cur_browser", false);

        fromSource = intent.getStringExtra("from_form");
        // A missing or empty source becomes "Undefined" so the history analytics event always
        // carries a value.
        if (StringUtils.isNullOrEmpty(fromSource))
            fromSource = "Undefined";

        // One argument bundle is shared by all three fragments, so each sees the same
        // open_cur_browser choice.
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putBoolean("open_cur_browser", openInCurBrowser);

        speedLinkFragment = new BookmarksFragment();
        speedLinkFragment.setArguments(bundle);
        readingFragment = new ReadingListFragment();
        readingFragment.setArguments(bundle);
        historyFragment = new HistoryListFragment();
        historyFragment.setArguments(bundle);

        FragmentTransaction fragTransaction = fragmentManager.beginTransaction();
        // All three fragments go into the same container under fixed tags, and visibility alone
        // decides which one the user sees.
        fragTransaction.add(R.id.frameLayoutWithFragment, speedLinkFragment, "speed_link_fragment");
        fragTransaction.add(R.id.frameLayoutWithFragment, historyFragment, "history_fragment");
        fragTransaction.add(R.id.frameLayoutWithFragment, readingFragment, "reading_fragment");
        fragTransaction.commit();

        // Opening on tab 1 starts directly in edit mode: Done label, add button shown, Edit
        // hidden, the bookmarks fragment in edit mode and the reading list in selection mode.
        if(mode == 1) {
            favSitesView.setVisibility(View.VISIBLE);
            fragTransaction.hide(readingFragment);
            fragTransaction.hide(historyFragment);
            changeBookmarkButton.setVisibility(View.GONE);
            changeBookmarkButton.setClickable(false);
            addBookmarkLayout.setVisibility(View.VISIBLE);
            closeButton.setText(R.string.Done);
            speedLinkFragment.editMode = true;
            readingFragment.selectionMode = true;
            inEditMode = true;
            titleView.setText(R.string.BEBookmarksListModeSegmentControlTitle);

        } else if (mode == 3 || ((SearchApp) getApplication()).nightChecked) {
            showHistory();
        } else {
            favPagesView.setVisibility(View.VISIBLE);
            // the reading list alone, as its tab shows it (the three share one container)
            fragTransaction.hide(speedLinkFragment);
            fragTransaction.hide(historyFragment);
            titleView.setText(R.string.BEReadingListModeSegmentControlTitle);
        }

        // Missing extra counts as true, giving the slide-up entry; false gives a right-to-left
        // slide.
        boolean animMainActivity = intent.getBooleanExtra("extra_edit_bookmark_from_main", true);

        if (animMainActivity) {
            overridePendingTransition(R.anim.activity_slide_down_up,R.anim.activity_stand);
        } else {
            overridePendingTransition(R.anim.slide_rl,R.anim.activity_stand);
        }

        applyTheme();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ListRefreshEvent event) {
        applyTheme();
    }

    @Override
    public final void onRestart() {
        super.onRestart();
        if (!((SearchApp) getApplication()).inBackground)
            overridePendingTransition(0,R.anim.slide_lr);
        if(readingFragment != null) {
            readingFragment.onPanelChanged();
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("choose_bookmark_fragment", mode);
    }

    /**
     * Shared by the history tab click and onCreate, so it also records history as the last tab by
     * setting the application flag that onCreate tests.
     */
    public final void showHistory() {
        FragmentTransaction fragTransaction = fragmentManager.beginTransaction();
        fragTransaction.hide(speedLinkFragment);
        fragTransaction.hide(readingFragment);
        fragTransaction.show(historyFragment);
        fragTransaction.commit();
        mode = 3;
        historyView.setVisibility(View.VISIBLE);
        favPagesView.setVisibility(View.GONE);
        favSitesView.setVisibility(View.GONE);
        ((SearchApp) getApplication()).nightChecked = true;
        titleView.setText(R.string.BEHistoryListModeSegmentControlTitle);

        // Reported on each call, including when the screen opens on history, with the launch
        // source under "from".
        AppMetrica.reportEvent("FullHistoryOpen", Collections.singletonMap("from", (Object) fromSource));
    }

    /**
     * Uses the inherited theme's toolbar color for the header and paints the three tab indicators
     * in the same color at half opacity.
     */
    public final void applyTheme() {
        int currentColor = theme.getToolbarColor();
        titleLayout.setBackgroundColor(currentColor);
        updateStatusBarColor(0, false);
        try {
            favSitesView.setBackgroundColor(currentColor);
            favSitesView.setAlpha((float) 0.5);
            favPagesView.setBackgroundColor(currentColor);
            favPagesView.setAlpha((float) 0.5);

            historyView.setBackgroundColor(currentColor);
            historyView.setAlpha((float) 0.5);
        } catch (Exception e) {
        }

    }

}
