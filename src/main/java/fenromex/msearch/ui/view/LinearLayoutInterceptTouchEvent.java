/*
 * A linear layout that watches touches on their way to its children and opens the visual history
 * screen on a downward drag of more than 50 px. It picks an opening type and an optional
 * VisualHistoryItem from the hosting activity, then calls IntentHelper.openVisualHistory and
 * claims the rest of the gesture. Otherwise it leaves every event to the children.
 */
package fenromex.msearch.ui.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import java.util.List;

import fenromex.msearch.R;
import fenromex.msearch.data.item.SearchEngine;
import fenromex.msearch.data.item.VisualHistoryItem;
import fenromex.msearch.ui.activity.ActivitySearchEngine;
import fenromex.msearch.ui.activity.ActivitySearchResult;
import fenromex.msearch.ui.activity.NewMainActivity;
import fenromex.msearch.util.helpers.IntentHelper;
import fenromex.msearch.util.helpers.StringUtils;

public class LinearLayoutInterceptTouchEvent extends LinearLayout {

    public float touchStartY = 0;

    public LinearLayoutInterceptTouchEvent(Context context) {
        super(context);
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.touchStartY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Only downward travel counts: a down at 200 and a move to 260 give 60 and fire,
                // while an upward move never does.
                if (ev.getY() - this.touchStartY > 50) {
                    this.touchStartY = 0;
                    final Activity activity = (Activity) this.getContext();

                    // определяем тип открытия визюал хистори
                    int type = 2;
                    VisualHistoryItem item = null;
                    // Types: 1 for the main screen, 2 for search results, 3 for any other
                    // activity, and 4 for a search engine screen opened from results.
                    if (activity instanceof NewMainActivity) {
                        type = 1;
                    } else if (activity instanceof ActivitySearchResult) {
                        ActivitySearchResult searchResult = (ActivitySearchResult) activity;
                        String engineName = "";
                        String title = "";
                        if (searchResult.webView != null) {
                            try {
                                List engines = searchResult.searchEngines;
                                // The engine is the one under the current pager page, wrapped by
                                // the engine count: page 5 with 3 engines gives index 2. An empty
                                // list makes the modulo throw; the catch swallows it and
                                // engineName stays empty.
                                engineName = ((SearchEngine) engines.get(searchResult.searchPager.getCurrentItem() % engines.size())).getShortName();
                                try {
                                    title = searchResult.getString(R.string.VHVSearchResultTitle, engineName);
                                } catch (Exception ignored) {

                                }
                            } catch (Exception ignored) {

                            }
                            // Without an engine name no item is built, so type 2 goes out with a
                            // null item; the item is also null when the web view is missing.
                            if (!StringUtils.isEmpty(engineName)) {
                                String query = searchResult.searchInput.getText().toString();
                                item = new VisualHistoryItem();
                                item.url = query;
                                item.title = title;
                                item.engine = engineName;
                                item.isSearch = true;
                            }
                        }
                    } else {
                        type = 3;
                        if (activity instanceof ActivitySearchEngine) {
                            ActivitySearchEngine searchEngine = (ActivitySearchEngine) activity;
                            if (searchEngine.fromResult) {
                                type = 4;
                            }
                            // For a search engine screen the item carries only the current URL;
                            // other activities of type 3 pass null.
                            String url = searchEngine.getCurrentUrl();
                            item = new VisualHistoryItem();
                            item.url = url;
                        }
                    }


                    IntentHelper.openVisualHistory(type, (Activity) this.getContext(), item);
                    // Returning true takes the gesture from the children, and this method is not
                    // consulted again until the next down.
                    return true;
                }
                break;
        }
        return false;
    }

    public LinearLayoutInterceptTouchEvent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinearLayoutInterceptTouchEvent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
