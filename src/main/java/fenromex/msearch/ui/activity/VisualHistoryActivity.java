/*
 * Shows the visual history screen of recent pages and tabs, backed by the shared VisualHistory
 * instance. onCreate rebuilds the deduplicated list of recent items, updates the state of each
 * stored item against it, and moves the matching entries to the front before it builds the views
 * and adds the fragment for the current style. Clicks either go back to the main page, open the
 * bookmarks screen, open a new tab or show a settings popup. The static helpers finish the calling
 * activity, some of them after setting a result for it. updateLayout switches between the list,
 * the incognito notice and the empty placeholders, and onPause saves the history.
 */
package fenromex.msearch.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.history.ModelBuilder;
import app.location.RecentItems;

import org.greenrobot.eventbus.EventBus;

import events.ClearHistoryEvent;

import gesture.VisualHistoryTouchListener;

import io.appmetrica.analytics.AppMetrica;

import java.util.ArrayList;
import java.util.Iterator;

import androidx.core.app.NavUtils;

import fenromex.msearch.R;
import fenromex.msearch.data.item.VisualHistoryItem;
import fenromex.msearch.ui.fragments.VisualHistoryBaseFragment;
import fenromex.msearch.ui.fragments.VisualHistoryFragment;
import fenromex.msearch.ui.fragments.VisualHistoryFragment3;
import fenromex.msearch.ui.fragments.VisualHistoryFragment4;
import fenromex.msearch.util.helpers.AppUtils;
import fenromex.msearch.util.helpers.IntentHelper;
import fenromex.msearch.util.helpers.StringUtils;
import fenromex.msearch.util.helpers.VisualHistory;
import fenromex.msearch.util.helpers.WebProfileManager;

import app.handlers.GestureTouchListener;
import app.handlers.ResultLongClickListener;

import scheduler.MultiActionHandler;

/**
 * The Class VisualHistoryActivity.
 */

public class VisualHistoryActivity extends ActivityWithNightMode
        implements View.OnClickListener {

    /**
     * Alias for the framework's canceled result code.
     */
    public static final int RESULT_NONE = RESULT_CANCELED;

    public VisualHistoryBaseFragment historyFragment;
    public View emptyHistoryView;
    public View fragmentContainer;
    public VisualHistoryItem currentItem;
    public VisualHistory historyManager;
    public boolean fromBrowser = false;
    /**
     * Overwritten from the "extra_from_form" extra in onCreate; only the value 1 makes
     * returnToMain navigate up instead of opening the main page.
     */
    public int sourceForm = 3;
    public View settingsButton;
    public View historyButton;
    public Context appContext;
    public View incognitoView;
    public View verticalEmptyView;
    public View horizontalEmptyView;
    public TextView emptyTitle;


    /**
     * Open new tab.
     *
     * @param activity the activity
     * @param open     the open
     */
    public static void openNewTab(Activity activity, boolean open) {
        // When opened from the browser, the caller receives a result with an empty url and the
        // new-tab flag set; otherwise a fresh search engine screen is started.
        if (open) {
            returnResult(activity, "", true, false);
        } else {
            Intent intent = new Intent(activity, ActivitySearchEngine.class);
            intent.putExtra("search_engine_url", "");
            intent.putExtra("from_form", "visualhistory");
            activity.startActivity(intent);
        }
        // The activity finishes on both paths.
        activity.finish();
    }

    /**
     * Return result.
     *
     * @param activity   the activity
     * @param url        the url
     * @param isNewTab   the is new tab
     * @param withoutAnim the without anim
     */
    public static void returnResult(Activity activity, String url, boolean isNewTab, boolean withoutAnim) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("search_engine_url", url);
        resultIntent.putExtra("extra_is_open_new_tab", isNewTab);
        resultIntent.putExtra("from_form", "visualhistory");
        resultIntent.putExtra("open_tab_without_anim", withoutAnim);
        // RESULT_FIRST_USER lets the caller tell a returned url apart from a plain cancel.
        activity.setResult(RESULT_FIRST_USER, resultIntent);
        activity.finish();
    }

    /**
     * Marks the chosen view style in the popup with a check prefix and resets the other two titles
     * to plain text; any id other than the plate or vertical items selects the horizontal entry.
     */
    public final void updateFormMenu(ModelBuilder popup, int id) {
        if (id == R.id.menuTabsFormPlate) {
            ((Menu) popup.secondary).findItem(R.id.menuTabsFormPlate).setTitle("✔ " + getString(R.string.VHVSettingsViewPlate));
            ((Menu) popup.secondary).findItem(R.id.menuTabsForm).setTitle(R.string.VHVSettingsViewVertical);
            ((Menu) popup.secondary).findItem(R.id.menuTabsFormHorizontal).setTitle(R.string.VHVSettingsViewHorizontal);
        } else if (id == R.id.menuTabsForm) {
            ((Menu) popup.secondary).findItem(R.id.menuTabsForm).setTitle("✔ " + getString(R.string.VHVSettingsViewVertical));
            ((Menu) popup.secondary).findItem(R.id.menuTabsFormPlate).setTitle(R.string.VHVSettingsViewPlate);
            ((Menu) popup.secondary).findItem(R.id.menuTabsFormHorizontal).setTitle(R.string.VHVSettingsViewHorizontal);
        } else {
            ((Menu) popup.secondary).findItem(R.id.menuTabsFormHorizontal).setTitle("✔ " + getString(R.string.VHVSettingsViewHorizontal));
            ((Menu) popup.secondary).findItem(R.id.menuTabsFormPlate).setTitle(R.string.VHVSettingsViewPlate);
            ((Menu) popup.secondary).findItem(R.id.menuTabsForm).setTitle(R.string.VHVSettingsViewVertical);
        }
    }

    /**
     * Clear History.
     */

    public final void clearHistory() {
        // Both lists are emptied before the event is posted, so subscribers see the history
        // already cleared.
        historyManager.items.clear();
        historyManager.deletedItems.clear();
        EventBus.getDefault().post(new ClearHistoryEvent(3));
        // The dirty flag is raised so the change is written on the next save, which onPause
        // triggers while the screen navigates away.
        historyManager.dirty = true;
        returnToMain();
    }

    public final void returnToMain() {
        // Coming from form 1, the screen navigates up to its declared parent with animation extra
        // 3; for any other source it opens the main page directly.
        if (sourceForm == 1) {
            Intent upIntent = NavUtils.getParentActivityIntent(this);
            if (upIntent != null) {
                upIntent.putExtra("animation", 3);
                navigateUpTo(upIntent);
            } else {
                NavUtils.navigateUpFromSameTask(this);
            }
        } else {
            IntentHelper.openMainActivityPage(this, 3);
        }

    }


    @Override
    public final void onBackPressed() {
        // The result is set without data before the default back handling finishes the activity,
        // so the caller still gets RESULT_FIRST_USER.
        setResult(RESULT_FIRST_USER);
        super.onBackPressed();
    }


    @Override
    public final void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.vgGoMain) {
            ActivityAnalitics.reportVisualHistoryClick("main");
            Intent upIntent = NavUtils.getParentActivityIntent(this);
            // With no parent intent the main page opens directly; otherwise returnToMain decides
            // by source form.
            if (upIntent == null) {
                IntentHelper.openMainActivityPage(this, 3);
            } else {
                returnToMain();
            }
        } else if (vid == R.id.vgHistory) {
            ActivityAnalitics.reportVisualHistoryClick("history");
            Intent histIntent = new Intent(this, ActivityBookmarks.class);
            histIntent.putExtra("choose_bookmark_fragment", 3);
            histIntent.putExtra("from_form", "tabs");
            startActivity(histIntent);
        } else if (vid == R.id.vgAdd) {
            ActivityAnalitics.reportVisualHistoryClick("newtab");
            // fromBrowser picks between returning a new-tab result and starting a new search
            // engine screen.
            openNewTab(this, fromBrowser);
        } else if (vid == R.id.vgSettings) {
            ActivityAnalitics.reportVisualHistoryClick("menu");
            ModelBuilder popup = new ModelBuilder(this, settingsButton);
            popup.inflateMenu(R.menu.history_settings);

            // When only tabs are shown, this item's title is replaced with another string
            // resource.
            if (historyManager.onlyTabs) {
                ((Menu) popup.secondary).findItem(R.id.menuOnlyTabs).setTitle(R.string.VHVEmptyTite);
            }
            // Style 1 is vertical and style 2 is plate; any other value is shown as horizontal.
            if (historyManager.style == 1) {
                updateFormMenu(popup, R.id.menuTabsForm);
            } else if (historyManager.style == 2) {
                updateFormMenu(popup, R.id.menuTabsFormPlate);
            } else {
                updateFormMenu(popup, R.id.menuTabsFormHorizontal);
            }

            // Clear is hidden when fewer than four items are visible; for example, three items
            // hide it and four show it.
            if (historyManager.getVisibleItems().size() < 4) {
                ((Menu) popup.secondary).findItem(R.id.menuClear).setVisible(false);
            }

            // The click handler is attached before the popup is shown.
            popup.quinary = new MultiActionHandler(this, popup);
            popup.ensurePopupShown();

        } else if (vid == R.id.ivEmptyHistory || vid == R.id.tvEmptyHistory
                ||  vid == R.id.verticalEmpty ||  vid == R.id.horizontalEmpty) {
            returnToMain();
        }

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();

        // Replaces the default enter transition with a fast fade while the previous screen stays
        // in place.
        overridePendingTransition(R.anim.alpha_animation_enter_fast, R.anim.activity_stand);

        historyManager = VisualHistory.getInstance(appContext);

        // deletedItems is reused here as the combined list of recent items and is rebuilt from
        // scratch each time the screen is created.
        ArrayList<VisualHistoryItem> allHistory = historyManager.deletedItems;
        allHistory.clear();
        // Callbacks are walked from last to first, and an item is skipped when isDuplicate finds
        // it already in the list, so the first copy added wins.
        for (int i = historyManager.callbacks.size() - 1; i >= 0; i--) {
            ArrayList<VisualHistoryItem> p = ((RecentItems) historyManager.callbacks.get(i)).getItems();
            for (VisualHistoryItem element : p) {
                if (!VisualHistory.isDuplicate(element, allHistory)) {
                    allHistory.add(element);
                }
            }
        }
        // Updates each stored item's state against the combined list. An item found there moves
        // from 0 to 2 or from -1 to 1; an item not found moves from 2 to 0, or from 1 to -1, in
        // which case it is removed and the history marked dirty. Other states are left as they
        // are.
        ArrayList<VisualHistoryItem> items = historyManager.items;
        for (Iterator<VisualHistoryItem> iter = items.iterator(); iter.hasNext(); ) {
            VisualHistoryItem element = iter.next();
            boolean duplicate = VisualHistory.isDuplicate(element, allHistory);
            if (duplicate) {
                if (element.state == 0) {
                    element.state = 2;
                } else if (element.state == -1) {
                    element.state = 1;
                }
            }
            if (!duplicate) {
                if (element.state == 2) {
                    element.state = 0;
                } else if (element.state == 1) {
                    element.state = -1;
                    historyManager.dirty = true;
                    // Removing through the iterator avoids a ConcurrentModificationException while
                    // the loop is still walking the list.
                    iter.remove();
                }
            }
        }

        // Looks for the first stored item that matches the newest recent entry and moves it to the
        // front.
        if (items.size() > 0 && allHistory.size() > 0) {
            VisualHistoryItem element = allHistory.get(0);
            int posTab = -1;
            if (element != null) {
                int index = 0;
                for (VisualHistoryItem tab : items) {
                    boolean bBreak = false;
                    // Items match only when both are searches or both are not.
                    if (element.isSearch == tab.isSearch) {
                        if (element.isSearch) {
                            // a matching tab without an id ends the search without a result
                            if (StringUtils.isEmpty(tab.title)) {
                                // This ends the scan with posTab still -1, so nothing is moved.
                                break;
                            }
                            // A search matches only when the entry has a non-empty url and both
                            // title and url are equal.
                            bBreak = !StringUtils.isEmpty(element.url) && element.title.equals(tab.title)
                                    && element.url.equals(tab.url);
                        } else {
                            // For pages, a null url matches only another null url, and an empty
                            // url never matches.
                            if (element.url == null) {
                                bBreak = tab.url == null;
                            } else {
                                bBreak = (!StringUtils.isEmpty(element.url)) && element.url.equals(tab.url);
                            }
                        }
                    }
                    if (bBreak) {
                        posTab = index;
                        break;
                    }
                    index++;
                }
            }
            // Index 0 is already in front and -1 means no match; for example, a match at index 2
            // turns [a, b, c] into [c, a, b].
            if (posTab > 0) {
                VisualHistoryItem tab = items.remove(posTab);
                if (tab != null) {
                    items.add(0, tab);
                }
            }
        }

        Intent intent = getIntent();
        fromBrowser = intent.getBooleanExtra("extra_is_from_browser", false);
        // Defaults to 3, which sends returnToMain to the main page.
        sourceForm = intent.getIntExtra("extra_from_form", 3);
        currentItem = intent.getParcelableExtra("current_visual_item");
        // The item passed by the caller is moved to the front of the visible items; searches are
        // matched by url and title, other items by indexOf and therefore by equals.
        if (currentItem != null) {
            ArrayList<VisualHistoryItem> items2 = historyManager.getVisibleItems();
            int action = -1;
            if (currentItem.isSearch) {
                ArrayList<VisualHistoryItem> visibleItems = historyManager.getVisibleItems();
                int index = 0;
                for (VisualHistoryItem tab : visibleItems) {
                    if (tab.isSearch && currentItem.url.equals(tab.url) && currentItem.title.equals(tab.title)) {
                        action = index;
                        break;
                    }
                    index++;
                }
            } else {
                action = items2.indexOf(currentItem);
            }
            // Only a found item that is not already first is moved, and the history is then marked
            // dirty.
            if (action > 0) {
                items2.add(0, items2.remove(action));
                historyManager.dirty = true;
            }
        }

        setContentView(R.layout.activity_visual_history);

        findViewById(R.id.vgGoMain).setOnClickListener(this);
        historyButton = findViewById(R.id.vgHistory);
        historyButton.setOnLongClickListener(new ResultLongClickListener(this, 1));
        historyButton.setOnClickListener(this);
        FragmentManager fm = getSupportFragmentManager();
        // After the activity is recreated the fragment manager restores the fragment under this
        // tag, so a new one is added only when the lookup returns null.
        historyFragment = (VisualHistoryBaseFragment) fm.findFragmentByTag("FragmentVisualHistory");
        emptyHistoryView = findViewById(R.id.layoutEmptyVisHistory);
        fragmentContainer = findViewById(R.id.frameLayoutVisHistory);
        emptyHistoryView.setOnTouchListener(new GestureTouchListener(this, this));
        incognitoView = findViewById(R.id.layoutIncognito);
        verticalEmptyView = findViewById(R.id.verticalEmpty);
        verticalEmptyView.setOnClickListener(this);
        horizontalEmptyView = findViewById(R.id.horizontalEmpty);
        // The horizontal placeholder gets both a touch listener and a click listener.
        horizontalEmptyView.setOnTouchListener(new VisualHistoryTouchListener(this, false));
        horizontalEmptyView.setOnClickListener(this);
        ((ImageView) findViewById(R.id.ivEmptyHistory)).setOnClickListener(this);
        ((TextView) findViewById(R.id.tvEmptyHistory)).setOnClickListener(this);
        emptyTitle = findViewById(R.id.tvEmptyHistoryTitle);
        // This runs after emptyTitle is assigned, because showHistoryFragment sets its text.
        if (historyFragment == null) {
            showHistoryFragment(false);
        }
        findViewById(R.id.vgAdd).setOnClickListener(this);
        settingsButton = findViewById(R.id.vgSettings);
        settingsButton.setOnClickListener(this);
        // The settings button opens the popup on click and is also registered for a context menu.
        registerForContextMenu(findViewById(R.id.vgSettings));

        AppMetrica.reportEvent("VisualHistoryOpen");
        updateStatusBarColor(R.color.historyEmptyBack, false);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Called on every pause, which includes leaving the screen after a clear or a reorder.
        historyManager.save();
    }

    /**
     * With items present, the list is still hidden in private mode unless only tabs are shown;
     * without items, the empty view shows either the incognito notice or the placeholder for the
     * current style.
     */
    public final void updateLayout(boolean hasItems) {
        if (hasItems) {
            if (WebProfileManager.getInstance(appContext).privateMode && !historyManager.onlyTabs) {
                fragmentContainer.setVisibility(View.GONE);
                emptyHistoryView.setVisibility(View.VISIBLE);
                incognitoView.setVisibility(View.VISIBLE);
                verticalEmptyView.setVisibility(View.GONE);
                horizontalEmptyView.setVisibility(View.GONE);
            } else {
                fragmentContainer.setVisibility(View.VISIBLE);
                emptyHistoryView.setVisibility(View.GONE);
            }
        } else {
            fragmentContainer.setVisibility(View.GONE);
            emptyHistoryView.setVisibility(View.VISIBLE);
            if (WebProfileManager.getInstance(appContext).privateMode) {
                incognitoView.setVisibility(View.VISIBLE);
                verticalEmptyView.setVisibility(View.GONE);
                horizontalEmptyView.setVisibility(View.GONE);
            } else {
                incognitoView.setVisibility(View.GONE);
                if (historyManager.style == 1) {
                    verticalEmptyView.setVisibility(View.VISIBLE);
                    horizontalEmptyView.setVisibility(View.GONE);
                } else {
                    verticalEmptyView.setVisibility(View.GONE);
                    horizontalEmptyView.setVisibility(View.VISIBLE);
                    // The placeholder height follows the screen shape. A wider-than-tall screen,
                    // such as 1920 by 1080, gives count 2 and the horizontal height, while square
                    // (count 3) and portrait (count 1) screens use the regular height.
                    int count = 1;
                    int w = AppUtils.getScreenWidth(this);
                    int h = AppUtils.getScreenHeight(this);
                    if (w == h) {
                        count = 3;
                    } else if (w >= h) {
                        count = 2;
                    }
                    if (count == 2) {
                        horizontalEmptyView.getLayoutParams().height = getResources().getDimensionPixelOffset(R.dimen.visual_history_element_height_hor);
                    } else {
                        horizontalEmptyView.getLayoutParams().height = getResources().getDimensionPixelOffset(R.dimen.visual_history_element_height);
                    }
                }
            }
        }
    }

    public final void showHistoryFragment(boolean inAnim) {
        // The title is set even if the list is not empty, so it is correct whenever the empty view
        // is shown later.
        emptyTitle.setText(historyManager.onlyTabs?R.string.VHVEmptyTiteTabs:R.string.VHVEmptyTite);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Fading applies only when the caller asks for it; onCreate passes false.
        if (inAnim) {
            ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        }
        // Style 1 uses VisualHistoryFragment, style 2 uses VisualHistoryFragment4 and any other
        // value uses VisualHistoryFragment3. Each replaces the container under the tag that
        // onCreate looks up.
        if (historyManager.style == 1) {
            historyFragment = new VisualHistoryFragment();
            ft.replace(R.id.frameLayoutVisHistory, historyFragment, "FragmentVisualHistory");
            ft.commit();
        } else {
            if (historyManager.style == 2) {
            historyFragment = new VisualHistoryFragment4();
            ft.replace(R.id.frameLayoutVisHistory, historyFragment, "FragmentVisualHistory");
            ft.commit();
            } else {
                historyFragment = new VisualHistoryFragment3();
                ft.replace(R.id.frameLayoutVisHistory, historyFragment, "FragmentVisualHistory");
                ft.commit();
            }
        }
    }

}
