package app.handlers;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import events.ClearHistoryEvent;
import app.extensions.ClickHandler;
import app.history.SearchRepository;
import fenromex.msearch.R;
import fenromex.msearch.data.item.VisualHistoryItem;
import fenromex.msearch.ui.activity.ActivityChangeBookmark;
import fenromex.msearch.ui.activity.VisualHistoryActivity;
import fenromex.msearch.ui.fragments.DialogButtonClickListener;
import fenromex.msearch.ui.fragments.ItemLongClickListener;
import fenromex.msearch.ui.fragments.PositionClickListener;
import fenromex.msearch.ui.fragments.TintedImageLoadListener;
import fenromex.msearch.ui.fragments.VisualHistoryFragment;
import fenromex.msearch.ui.fragments.VisualHistoryViewHolder;
import fenromex.msearch.util.helpers.StringUtils;
import org.greenrobot.eventbus.EventBus;

/**
 * Mode 0 lists hex color swatches for bookmark editing. Mode 1 lists VisualHistoryItem entries of
 * a VisualHistoryFragment. The element type of items depends on the mode.
 */
public final class VisualHistoryAdapter extends androidx.recyclerview.widget.r0_2 {
    public final Context context;
    public ArrayList items = new ArrayList<>();
    public final Object owner;
    public int mode;

    public VisualHistoryAdapter(ActivityChangeBookmark ctx, Context context, int color) {
        // The color argument is not used.
        this(ctx, context);
        this.mode = 0;
    }

    public VisualHistoryAdapter(VisualHistoryFragment visualHistoryFragment, Context context) {
        mode = 1;
        owner = visualHistoryFragment;
        this.context = context;
        items = visualHistoryFragment.historyManager.getItems();
    }

    public VisualHistoryAdapter(ActivityChangeBookmark ctx, Context context) {
        mode = 0;
        owner = ctx;
        this.context = context;
        // Hex strings are stored without '#', which is added at bind time, e.g. "4283f2" becomes
        // "#4283f2".
        items.add("4283f2");
        items.add("f57c00");
        items.add("28b43c");
        items.add("fac832");
        items.add("545454");
    }

    @Override
    public final int a() {
        ArrayList items = this.items;
        switch (mode) {
            case 0:
                return items.size();
            default:
                return items.size();
        }
    }

    @Override
    public final void e(androidx.recyclerview.widget.m1_2 holder, int position) {
        ArrayList items = this.items;
        int mode = this.mode;
        Context context = this.context;
        switch (mode) {
            case 0:
                ColorViewHolder viewHolder = (ColorViewHolder) holder;
                String hex = (String) items.get(position);
                Drawable unwrappedDrawable = g0.g_2.d(context, R.drawable.circle_fill);
                // MULTIPLY tints the circle with the swatch color.
                unwrappedDrawable.setColorFilter(Color.parseColor("#" + hex), PorterDuff.Mode.MULTIPLY);
                viewHolder.colorView.setImageDrawable(unwrappedDrawable);
                viewHolder.colorView.setOnClickListener(new ClickHandler(1, this, hex));
                return;
            default:
                VisualHistoryViewHolder visualHistoryViewHolder = (VisualHistoryViewHolder) holder;
                VisualHistoryItem item = (VisualHistoryItem) items.get(position);
                SearchRepository.getInstance(context);
                VisualHistoryFragment fragment = (VisualHistoryFragment) owner;
                FragmentActivity activity = fragment.h();
                String itemKey = fragment.getItemKey(item);
                SearchRepository.openSavedPage(activity, new UiRunnable(1, this, visualHistoryViewHolder), itemKey);
                visualHistoryViewHolder.siteTitle.setText(item.title);
                // The listener captures the position at bind time.
                visualHistoryViewHolder.closeButton.setOnClickListener(new PositionClickListener(position, 0, this));
                visualHistoryViewHolder.rootView.setOnClickListener(new DialogButtonClickListener(1, this, item));
                visualHistoryViewHolder.rootView.setOnLongClickListener(new ItemLongClickListener(0, this, item));
                int color = item.color;
                String url = item.imageUrl;
                // A color of 0 means unset and falls back to the default tab color.
                if (color == 0) {
                    color = VisualHistoryFragment.DEFAULT_TAB_COLOR;
                }
                boolean isBlack;
                int titleColor = g0.g_2.b(context, android.R.color.black);
                int siteUrlColor = g0.g_2.b(context, R.color.historyTabDesc);

                // The plain tab color keeps the dark text colors but passes isBlack as false to
                // the image listener.
                if (color == VisualHistoryFragment.PLAIN_TAB_COLOR) {
                    isBlack = false;
                } else {
                    // Two channels above 220 count as light: (240, 230, 100) keeps dark text,
                    // (240, 100, 100) switches to white.
                    int r = Color.red(color);
                    int g = Color.green(color);
                    int b = Color.blue(color);
                    // Light backgrounds keep the dark text colors, others switch to white.
                    isBlack = r > 220 && g > 220 || r > 220 && b > 220 || b > 220 && g > 220;
                    if (!isBlack) {
                        titleColor = g0.g_2.b(context, android.R.color.white);
                        siteUrlColor = g0.g_2.b(context, R.color.transparentWhiteA0);
                    }
                }
                if (item.isSearch) {
                    visualHistoryViewHolder.engineIcon.setVisibility(View.VISIBLE);
                    visualHistoryViewHolder.engineIcon.setColorFilter(titleColor);
                } else {
                    visualHistoryViewHolder.engineIcon.setVisibility(View.GONE);
                }
                visualHistoryViewHolder.rootView.setBackgroundColor(color);
                visualHistoryViewHolder.siteTitle.setTextColor(titleColor);
                visualHistoryViewHolder.siteUrl.setTextColor(siteUrlColor);
                // A screenshot is requested only for a non-empty image URL.
                if (!StringUtils.isEmpty(url)) {
                    h2.a_2 request = h2.g_2.e(context).j(Uri.parse(url)).j();
                    VisualHistoryActivity historyActivity = fragment.historyActivity;
                    request.n = new ColorDrawable(g0.g_2.b(historyActivity, R.color.empty_vis_history_element));
                    request.l = new TintedImageLoadListener(this, visualHistoryViewHolder, isBlack);
                    request.q = new b9.h_2(request.b, R.anim.alpha_animation_enter);
                    request.k(new ta.d_2(context, context.getResources().getDimensionPixelOffset(R.dimen.common_104dp), context.getResources().getDimensionPixelOffset(R.dimen.common_104dp), ta.c_2.TOP));
                    request.d(visualHistoryViewHolder.screenshot);
                }
        }
    }

    @Override
    public final androidx.recyclerview.widget.m1_2 f(RecyclerView parent, int layout) {
        switch (mode) {
            case 0:
                return new ColorViewHolder(android.support.v4.media.d_2.h(parent, R.layout.color_icon, parent, false));
            default:
                View inflate = android.support.v4.media.d_2.h(parent, R.layout.tab_item, parent, false);
                return new VisualHistoryViewHolder(inflate);
        }
    }

    /**
     * Removes the item from the list and from the history manager. When none remain, the activity
     * returns to the main screen. An out-of-range position is ignored.
     */
    public final void removeItem(int position) {
        androidx.recyclerview.widget.s0_2 eventsWrapper = this.a;
        VisualHistoryFragment visualHistoryFragment = (VisualHistoryFragment) owner;
        // Set before the removal attempt, so an out-of-range position still marks the history as
        // modified.
        visualHistoryFragment.historyManager.modified = true;
        try {
            VisualHistoryItem object = (VisualHistoryItem) items.remove(position);
            VisualHistoryFragment visualHistoryFragment2 = (VisualHistoryFragment) owner;
            if (object != null) {
                visualHistoryFragment2.historyManager.remove(object);
            }
            EventBus.getDefault().post(new ClearHistoryEvent(1));
            eventsWrapper.f(position);
            eventsWrapper.d(position, a());
            VisualHistoryFragment visualHistoryFragment3 = (VisualHistoryFragment) owner;
            // The last removal empties the fragment's adapter and leaves the screen.
            if (visualHistoryFragment3.adapter.items.size() == 0) {
                visualHistoryFragment3.historyActivity.returnToMain();
            }
        } catch (IndexOutOfBoundsException ignored) {
        }
    }
}
