/*
 * Shows the saved reading list in a RecyclerView, with an empty-state view, a help text with an
 * inline icon, and buttons to save a bookmark or import from a file. onCreateView binds the views,
 * builds a ReadingListAdapter over ReadingListManager's shared list and attaches a swipe handler,
 * and the list is saved on every pause. Search text filters the list in onPanelChanged, selection
 * mode switches the adapter's edit mode, and ReadingListChangedEvent switches between the list and
 * the empty view. drawDeleteBackground paints a red swipe background with a right-aligned Delete
 * label.
 */
package fenromex.msearch.ui.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import events.ReadingListChangedEvent;
import app.handlers.SwipeActionCallback;
import app.suggest.ReadingListAdapter;
import fenromex.msearch.R;
import fenromex.msearch.data.item.ReadingItem;
import fenromex.msearch.ui.activity.ActivityBookmarks;
import fenromex.msearch.util.helpers.ReadingListManager;
import fenromex.msearch.util.helpers.StringUtils;
import fenromex.msearch.util.helpers.StyleManager;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ReadingListFragment extends BaseSearchFragment {

    public static final int INITIAL_STATE = 0;

    public ActivityBookmarks activity;

    public ReadingListAdapter adapter;

    public View emptyView;

    public View savedBookmarksLayout;

    public ReadingListManager readingListHelper;

    public ImageView planeImage;

    /**
     * Holds the same list object as readingListHelper.items, not a copy, so changes made through
     * the manager show up here.
     */
    public List items;

    /**
     * Read from the open_cur_browser argument and passed to both the adapter and the save-bookmark
     * screen.
     */
    public boolean openInCurrentBrowser = false;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reading_list, null);
        savedBookmarksLayout = view.findViewById(R.id.layoutSavedBookmarks);
        planeImage = view.findViewById(R.id.ivPlaneImage);

        // The host must be an ActivityBookmarks, or the cast fails; it is set before initViews and
        // before the adapter and listeners that use it.
        activity = (ActivityBookmarks) getActivity();
        initViews(view);

        emptyView = view.findViewById(R.id.svEmptyList);

        // This runs after planeImage is bound above, since applyColors tints it.
        applyColors();

        Bundle args = getArguments();
        if (args != null) {
            openInCurrentBrowser = args.getBoolean("open_cur_browser");
        }
        savedBookmarksLayout.setOnClickListener(new ReadingListClickListener(this, 0));
        TextView tvHelp = view.findViewById(R.id.tvHelp);
        String helpText = getString(R.string.BEReadingListAddInfoHelp);
        SpannableStringBuilder ssb = new SpannableStringBuilder(helpText);
        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_add_bookmarks_help);
        // "__" in the help text is replaced with the icon
        int startIconIndex = helpText.indexOf("__");
        // For example, help text "Tap __ here" puts the icon over the two underscores at indexes 4
        // and 5; text without "__" is shown unchanged.
        if (startIconIndex != -1) {
            ssb.setSpan(new ImageSpan(activity, icon), startIconIndex, startIconIndex + 2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        tvHelp.setText(ssb);

        readingListHelper = ReadingListManager.getInstance(appContext);

        items = readingListHelper.items;
        adapter = new ReadingListAdapter(activity, items, this,
                recyclerView, openInCurrentBrowser);
        // The adapter starts in whatever selection mode the fragment is already in.
        adapter.editMode = selectionMode;
        updateDeleteButton();

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayout.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(activity, layoutManager.getOrientation());
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setAdapter(adapter);

        ItemTouchHelper yItemTouchHelper = new ItemTouchHelper(
                new SwipeActionCallback(4, this));
        yItemTouchHelper.attachToRecyclerView(recyclerView);


        // An empty list shows the empty view and also hides the delete button; otherwise the list
        // is shown.
        if (adapter.getItemCount() < 1) {
            showEmptyState();
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }

        view.findViewById(R.id.layoutImport).setOnClickListener(new ReadingListClickListener(this, 1));
        return view;
    }

    @Override
    public final void onPause() {
        super.onPause();
        // The manager's list is written out each time the fragment pauses, covering swipes and
        // edits made while it was visible.
        readingListHelper.saveItems();
    }

    @Override
    public final void onChanged(boolean newValue) {
        this.selectionMode = newValue;

        adapter.editMode = newValue;
        adapter.notifyDataSetChanged();

        updateDeleteButton();
    }

    @Override
    public final boolean canShowPanel() {
        // For example, with 0 or 1 items the panel may show, and with 2 or more it may not.
        return items.size() < 2;
    }

    @Override
    public final void onPanelChanged() {
        // A blank query, after trimming, restores the full list. Any other query keeps the items
        // whose title or link contains it, skips the entry with the fixed test link, and applies
        // ReadingListManager.addTestItem to the result; the last flag passed to updateItems is
        // true only for filtered results.
        String query = searchEditText.getText().toString().trim();
        if (StringUtils.isEmpty(query)) {
            adapter.updateItems(items, true, false);
        } else {
            List<ReadingItem> newItems = new ArrayList<>();
            for (Object obj : items) {
                ReadingItem item = (ReadingItem) obj;
                String title = item.getTitle();
                String link = item.getUrl();
                if (!"https://app.example/testReadingList".equals(link) && (StringUtils.containsText(title, query) ||
                        StringUtils.containsText(link, query))) {
                    newItems.add(item);
                }
            }
            ReadingListManager.addTestItem(newItems);
            adapter.updateItems(newItems, true, true);
        }
    }

    @Override
    public final void applyColors() {
        super.applyColors();
        // The icon is tinted with the toolbar colour at alpha 245 of 255; SRC_ATOP paints only
        // where the icon already has pixels, so its shape is kept.
        Drawable drawablePlane = ContextCompat.getDrawable(appContext, R.drawable.offline_folder_icon_full);
        if (drawablePlane != null) {
            StyleManager styleManager = StyleManager.getInstance(getContext());
            drawablePlane.setColorFilter(ColorUtils.setAlphaComponent(styleManager.getToolbarColor(), 245), PorterDuff.Mode.SRC_ATOP);
            planeImage.setImageDrawable(drawablePlane);
        }
    }

    /**
     * Also hides the delete button, because there is nothing left to delete.
     */
    public final void showEmptyState() {
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        deleteButton.setVisibility(View.GONE);
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ReadingListChangedEvent event) {
        // Ignored until onCreateView has built the adapter. Type 1 brings the list back if the
        // empty view was showing, type 3 switches to the empty view once nothing remains, and
        // every type, others included, refreshes the adapter.
        if (adapter != null) {
            switch (event.type) {
                case 1:
                    if (emptyView.getVisibility() == View.VISIBLE) {
                        emptyView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                    break;
                case 3:
                    if (adapter.getItemCount() < 1) {
                        showEmptyState();
                    }
                    break;
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A negative dX from a leftward swipe gives a red rectangle from right plus dX to the right
     * edge: right 1080 and dX -300 fill x 780 to 1080. The label sits 16dp from the right edge,
     * and its baseline is at top plus (row height + text height) / 2, which centres it: a 200 px
     * row with 40 px text puts the baseline 120 px below the top.
     */
    public static void drawDeleteBackground(Context context, Canvas c, RecyclerView.ViewHolder viewHolder, int dX) {
        Resources res = context.getResources();

        // Draw Red color in background
        Paint paint = new Paint();
        View itemView = viewHolder.itemView;
        ColorDrawable colorDrawable = new ColorDrawable(ContextCompat.getColor(context, R.color.red));
        colorDrawable.setBounds(itemView.getRight() + dX,
                itemView.getTop(), itemView.getRight(), itemView.getBottom());
        colorDrawable.draw(c);

        // Draw Text
        paint.setColor(ContextCompat.getColor(context, android.R.color.white));
        float textSize = context.getResources().getDimensionPixelOffset(R.dimen.common_18sp);
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);
        Rect rect = new Rect();
        String text = context.getString(R.string.Delete);
        paint.getTextBounds(text, 0, text.length(), rect);
        int textMargin = (viewHolder.itemView.getMeasuredHeight() + rect.height()) / 2;
        c.drawText(text, viewHolder.itemView.getRight() - res.getDimensionPixelOffset(R.dimen.common_16dp) - rect.width(),
                viewHolder.itemView.getTop() + textMargin, paint);
    }

}
