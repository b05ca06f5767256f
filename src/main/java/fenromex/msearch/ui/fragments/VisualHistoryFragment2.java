/*
 * Shows one page of a visual history pager: a preview image with a close button, sized from the
 * screen dimensions. The static openItem routes a chosen item to one of three places: a search
 * result, a result returned to the calling activity, or the search engine screen. It then finishes
 * the activity. The page registers with EventBus in onCreate and unregisters in onDestroy, and
 * reloads its image when an update for the same item arrives. onCreateView reads the item and its
 * position, then activates the page only if that position is the parent pager's current item.
 * activate and deactivate toggle the close button, the image's clickability and the overlay
 * animation.
 */
package fenromex.msearch.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

import app.location.RecentItems;
import events.VisualHistoryItemUpdatedEvent;
import gesture.VisualHistoryTouchListener;
import fenromex.msearch.R;
import fenromex.msearch.data.item.SearchEngine;
import fenromex.msearch.data.item.VisualHistoryItem;
import fenromex.msearch.ui.activity.ActivityAnalitics;
import fenromex.msearch.ui.activity.ActivitySearchEngine;
import fenromex.msearch.ui.activity.ActivitySearchResult;
import fenromex.msearch.ui.activity.VisualHistoryActivity;
import fenromex.msearch.util.helpers.AppUtils;
import fenromex.msearch.util.helpers.SearchEngineManager;
import fenromex.msearch.util.helpers.StringUtils;
import fenromex.msearch.util.helpers.VisualHistory;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VisualHistoryFragment2 extends Fragment {

    /**
     * The application context, set in onCreateView. The animation and image loading calls rely on
     * it.
     */
    public Context context;
    public View mainView;
    public ImageView historyImage;
    public View blockView;
    public View closeButton;
    public VisualHistoryItem item = null;
    /**
     * Null unless the fragment was attached to a VisualHistoryActivity. It is passed to the touch
     * listener as is.
     */
    public VisualHistoryActivity activity = null;

    public static void openItem(VisualHistoryActivity act, VisualHistoryItem item3, boolean isAnimation) {
        // Reported for every item, including search items.
        ActivityAnalitics.reportVisualHistoryClick("website");
        if (item3.isSearch) {
            // Forms 2 and 4 hand the search item back to the caller as an OK result under
            // "searchInfo" instead of opening it.
            if (act.sourceForm == 2) {
                Intent intent = new Intent();
                intent.putExtra("searchInfo", item3);
                act.setResult(Activity.RESULT_OK, intent);
            } else if (act.sourceForm == 4) {
                Intent intent = new Intent();
                intent.putExtra("searchInfo", item3);
                act.setResult(Activity.RESULT_OK, intent);
            } else {
                startSearchResult(act, item3, false);
            }
        } else {
            VisualHistory visualHistory = VisualHistory.getInstance(act.getApplicationContext());
            // Non-search items opened from the browser go back through returnResult, unless only
            // tabs are shown.
            if (act.fromBrowser) {
                if (visualHistory.onlyTabs) {
                    // True when there are no callbacks, or when the item is not a duplicate of the
                    // last RecentItems callback's items. A duplicate is returned via returnResult
                    // instead of being reopened.
                    boolean flag = visualHistory.callbacks.size() <= 0 || !VisualHistory.isDuplicate(item3, ((RecentItems) visualHistory.callbacks.get(visualHistory.callbacks.size() - 1)).getItems());
                    if (flag) {
                        if (visualHistory.onlyTabs) {
                            visualHistory.removeItem(item3);
                        }
                        // True only for source forms 2 and 4; for example, form 3 gives false.
                        boolean fromResult = act.sourceForm == 2 || act.sourceForm == 4;
                        Intent mainIntent = new Intent(act, ActivitySearchEngine.class);
                        mainIntent.putExtra("search_engine_url", item3.url);
                        mainIntent.putExtra("from_result", fromResult);
                        act.startActivity(mainIntent);
                    } else {
                        VisualHistoryActivity.returnResult(act, item3.url, isAnimation, true);
                    }
                } else {
                    VisualHistoryActivity.returnResult(act, item3.url, isAnimation, true);
                }
            } else {
                // In tabs-only mode the item is removed from the visual history before it is
                // reopened.
                if (visualHistory.onlyTabs) {
                    visualHistory.removeItem(item3);
                }
                boolean fromResult = act.sourceForm == 2 || act.sourceForm == 4;
                Intent mainIntent = new Intent(act, ActivitySearchEngine.class);
                mainIntent.putExtra("search_engine_url", item3.url);
                mainIntent.putExtra("from_result", fromResult);
                act.startActivity(mainIntent);
            }
        }
        // Runs after every branch, so a result set above is delivered when the screen closes.
        act.finish();
    }

    /**
     * The engine is matched by short name, and its list position becomes the page. An unknown
     * engine falls back to the first one at page 0. The engine list must be non-empty, and
     * item3.engine must be non-null.
     */
    public static void startSearchResult(Activity act, VisualHistoryItem item3, boolean isAnimation) {
        Context context = act.getApplicationContext();
        ArrayList<SearchEngine> mEngines = SearchEngineManager.getInstance(context).getEngines();
        int currPage = 0;
        SearchEngine searchEngine = null;
        // currPage counts the engines passed before the match. A match at the third engine gives
        // 2.
        for (SearchEngine item2 : mEngines) {
            if (item3.engine.equals(item2.getShortName())) {
                searchEngine = item2;
                break;
            }
            currPage++;
        }
        // After a full loop with no match, currPage equals the list size, so it is reset together
        // with the fallback engine.
        if (searchEngine == null) {
            searchEngine = mEngines.get(0);
            currPage = 0;
        }
        Intent mainIntent = new Intent(act, ActivitySearchResult.class);
        mainIntent.putExtra("search_string", StringUtils.buildSearchString(context, searchEngine, item3.url, false));
        mainIntent.putExtra("search_term", item3.url);
        mainIntent.putExtra("search_string_template", searchEngine.getSearchUrl());
        // Visible count times 10 plus the index. With 3 visible engines and a match at index 2,
        // the value is 32.
        mainIntent.putExtra("search_current_page", SearchEngineManager.countVisible(mEngines) * 10 + currPage);
        // If ActivitySearchResult is already in the task, the activities above it are cleared and
        // it is brought to the front.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // openItem always passes false, so the animation extra is only added by other callers.
        if (isAnimation) {
            mainIntent.putExtra("animation", 6);
        }
        act.startActivity(mainIntent);
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof VisualHistoryActivity){
            activity = (VisualHistoryActivity)getActivity();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View dialogView = inflater.inflate(R.layout.fragment_visual_history, null);
        // Later resource lookups, animations and Glide requests go through the application
        // context.
        context = getActivity().getApplicationContext();

        historyImage = (ImageView) dialogView.findViewById(R.id.ivVisualHistory);
        VisualHistoryTouchListener touchListener = new VisualHistoryTouchListener(activity, true);
        historyImage.setOnTouchListener(touchListener);

        // True in landscape.
        boolean orientation = getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        // Uses the smaller screen side minus the margin. With 1080x1920 and a margin of 80,
        // screenSize is 1000 and marginWidth is (1080 - 1000) / 2 = 40.
        int screenSize = Math.min(AppUtils.getScreenWidth(getActivity()), AppUtils.getScreenHeight(getActivity()));
        int margin = context.getResources().getDimensionPixelOffset(R.dimen.vis_history_margin_plus);
        screenSize = screenSize - margin;
        int marginWidth = (AppUtils.getScreenWidth(getActivity()) - screenSize) / 2;

        // на планшете в альбомной ориентации картинку не уменьшаем дополнительно
        int imageMargin = marginWidth;
        // Outside tablet landscape, the image is inset four times as much: 40 becomes 160.
        if (!(context.getResources().getBoolean(R.bool.isTablet) && orientation)) {
            imageMargin = marginWidth * 4;
        }

        ViewGroup.LayoutParams imageParams = historyImage.getLayoutParams();
        // The inset width is scaled by the display's height-to-width ratio, then the top padding
        // is taken off twice. With 1080 wide, 160 inset, 1920 high and 24 padding: (int)(920 *
        // 1.7778) = 1635, and 1635 - 48 = 1587.
        imageParams.height = (int) ((AppUtils.getScreenWidth(getActivity()) - imageMargin) * (AppUtils.getDisplayHeight(getActivity()) / (float) AppUtils.getScreenWidth(getActivity()))) - 2 * getActivity().getResources().getDimensionPixelOffset(R.dimen.vis_history_top_padding);

        int yMargin = context.getResources().getDimensionPixelOffset(R.dimen.vis_history_top_padding);

        mainView = dialogView.findViewById(R.id.visFragmentMain);
        // The horizontal padding centres the image. The vertical padding matches the value already
        // subtracted from the image height.
        mainView.setPadding(marginWidth, yMargin, marginWidth, yMargin);
        // The image and the close button share one listener class and are told apart by its second
        // argument.
        historyImage.setOnClickListener(new VisualHistoryClickListener(this, 0));

        blockView = dialogView.findViewById(R.id.blockView);
        // The long-click listener also receives the touch listener attached above.
        historyImage.setOnLongClickListener(new ItemLongClickListener(1, this, touchListener));

        closeButton = dialogView.findViewById(R.id.ivClose);
        closeButton.setOnClickListener(new VisualHistoryClickListener(this, 1));

        Bundle args = getArguments();
        if (args != null){
            // If the argument is missing, item stays null and no image is loaded below.
            item = (VisualHistoryItem)args.getParcelable("arg_visual_history_item");
            // Defaults to position 0 when absent.
            int position = args.getInt("arg_position", 0);
            // Throws ClassCastException unless the parent fragment is a VisualHistoryFragment3.
            VisualHistoryFragment3 parentFragment = (VisualHistoryFragment3)(getParentFragment());
            // Only the page at the pager's current item starts active. The initial state is
            // applied without animation.
            if(position==parentFragment.historyPager.getCurrentItem()) {
                activate(false);
            }else{
                deactivate(false);
            }
        }

        if (item!=null){
            loadImage(item.imageUrl);
        }
        return dialogView;
    }

    @Override
    public final void onDestroy() {
        // Mirrors the register call in onCreate().
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public final void activate(boolean animationEnabled){
        // If this runs before onCreateView has set the views, the NullPointerException is caught
        // and nothing after the failing step happens.
        try{
            closeButton.setVisibility(View.VISIBLE);
            historyImage.setClickable(true);
            Animation activateAnim = AnimationUtils.loadAnimation(context, R.anim.activate_vis_history);
            if (!animationEnabled){
                // A zero duration applies the end state at once, which is how onCreateView sets
                // the initial look.
                activateAnim.setDuration(0);
            }
            blockView.startAnimation(activateAnim);
        }catch (NullPointerException ignored){}
    }

    public final void deactivate(boolean animationEnabled){
        try{
            // Hides the close button and stops image clicks before the overlay animation starts.
            closeButton.setVisibility(View.GONE);
            Animation deactivateAnim = AnimationUtils.loadAnimation(context, R.anim.deactivate_vis_history);
            historyImage.setClickable(false);
            if (!animationEnabled){
                deactivateAnim.setDuration(0);
            }
            blockView.startAnimation(deactivateAnim);
        }catch (NullPointerException ignored){}
    }

    public final void loadImage(String previewUrl){
        // An empty URL leaves the current image unchanged.
        if (!StringUtils.isEmpty(previewUrl)) {
            // Built on the application context, so the request follows the application's lifecycle
            // rather than this fragment's.
            DrawableTypeRequest<Uri> request = Glide.with(context).load(Uri.parse(previewUrl));
            FragmentActivity fragmentActivity = getActivity();
            // The placeholder colour fills the image until the preview arrives. dontAnimate shows
            // the preview without a fade.
            request.placeholder(new ColorDrawable(ContextCompat.getColor(fragmentActivity, R.color.empty_vis_history_element)));
            request.dontAnimate();
            request.into(historyImage);
        }
    }

    /**
     * Delivered on the main thread, so the image view can be updated directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(VisualHistoryItemUpdatedEvent event){
        // Only this page's item triggers a reload, which keeps other pages in the pager unchanged.
        if (event.item.equals(item)){
            loadImage(event.item.imageUrl);
        }
    }
}
