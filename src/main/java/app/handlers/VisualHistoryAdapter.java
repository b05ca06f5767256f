/*
 * A RecyclerView adapter with two modes, set by the constructor used. Mode 0, built for an
 * ActivityChangeBookmark, shows five fixed hex colors as tinted circles, and a click passes the
 * hex string to a ClickHandler. Mode 1, built for a VisualHistoryFragment, shows the helper's
 * visible history items as cards. Each card is bound with a saved-page lookup, a title, close,
 * click and long-click listeners, text colors chosen by background brightness and a cropped
 * screenshot loaded through Glide. getItemCount, onCreateViewHolder and onBindViewHolder all
 * branch on mode, so the holder type matches the item type. removeItem casts owner to the
 * fragment, so it only works in mode 1.
 */
package app.handlers;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.Glide;

import jp.wasabeef.glide.transformations.CropTransformation;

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

public final class VisualHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final Context context;
    /**
     * The list is raw: it holds hex Strings in mode 0 and VisualHistoryItem objects in mode 1, and
     * the bind code casts each element to match.
     */
    public ArrayList items = new ArrayList<>();
    public final Object owner;
    /**
     * Not final, but created holders and items depend on it; a change after binding would make the
     * casts fail.
     */
    public int mode;

    /**
     * The color argument is ignored; the chained constructor already sets mode 0.
     */
    public VisualHistoryAdapter(ActivityChangeBookmark ctx, Context context, int color) {
        this(ctx, context);
        this.mode = 0;
    }

    public VisualHistoryAdapter(VisualHistoryFragment visualHistoryFragment, Context context) {
        mode = 1;
        owner = visualHistoryFragment;
        this.context = context;
        items = visualHistoryFragment.visualHistoryHelper.getVisibleItems();
    }

    public VisualHistoryAdapter(ActivityChangeBookmark ctx, Context context) {
        mode = 0;
        owner = ctx;
        this.context = context;
        // The hex values are stored without "#", which onBindViewHolder prepends.
        items.add("4283f2");
        items.add("f57c00");
        items.add("28b43c");
        items.add("fac832");
        items.add("545454");
    }

    @Override
    public final int getItemCount() {
        ArrayList items = this.items;
        switch (mode) {
            case 0:
                return items.size();
            default:
                return items.size();
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ArrayList items = this.items;
        int mode = this.mode;
        Context context = this.context;
        switch (mode) {
            case 0:
                ColorViewHolder viewHolder = (ColorViewHolder) holder;
                String hex = (String) items.get(position);
                Drawable unwrappedDrawable = ContextCompat.getDrawable(context, R.drawable.circle_fill);
                // For example, "4283f2" becomes "#4283f2", an opaque color that MULTIPLY blends
                // over the circle drawable.
                unwrappedDrawable.setColorFilter(Color.parseColor("#" + hex), PorterDuff.Mode.MULTIPLY);
                viewHolder.colorView.setImageDrawable(unwrappedDrawable);
                viewHolder.colorView.setOnClickListener(new ClickHandler(1, this, hex));
                return;
            default:
                VisualHistoryViewHolder visualHistoryViewHolder = (VisualHistoryViewHolder) holder;
                VisualHistoryItem item = (VisualHistoryItem) items.get(position);
                SearchRepository.getInstance(context);
                VisualHistoryFragment fragment = (VisualHistoryFragment) owner;
                FragmentActivity activity = fragment.getActivity();
                String itemKey = fragment.getDisplayTitle(item);
                // The saved page is looked up by the fragment's display title for the item, not by
                // its image URL.
                SearchRepository.openSavedPage(activity, new UiRunnable(1, this, visualHistoryViewHolder), itemKey);
                visualHistoryViewHolder.siteTitle.setText(item.title);
                // The listener keeps the position from bind time; removeItem rebinds the following
                // rows so that their positions stay current.
                visualHistoryViewHolder.closeButton.setOnClickListener(new PositionClickListener(position, 0, this));
                visualHistoryViewHolder.rootView.setOnClickListener(new DialogButtonClickListener(1, this, item));
                visualHistoryViewHolder.rootView.setOnLongClickListener(new ItemLongClickListener(0, this, item));
                int color = item.color;
                String url = item.imageUrl;
                // A color of 0 counts as unset and is replaced with silver.
                if (color == 0) {
                    color = VisualHistoryFragment.SILVER_COLOR;
                }
                boolean isBlack;
                int titleColor = ContextCompat.getColor(context, android.R.color.black);
                int siteUrlColor = ContextCompat.getColor(context, R.color.historyTabDesc);

                // Amber always gets the white text set, whatever its channel values.
                if (color == VisualHistoryFragment.AMBER_COLOR) {
                    isBlack = false;
                } else {
                    int r = Color.red(color);
                    int g = Color.green(color);
                    int b = Color.blue(color);
                    // Light backgrounds keep the dark text colors, others switch to white.
                    isBlack = r > 220 && g > 220 || r > 220 && b > 220 || b > 220 && g > 220;
                    if (!isBlack) {
                        titleColor = ContextCompat.getColor(context, android.R.color.white);
                        siteUrlColor = ContextCompat.getColor(context, R.color.transparentWhiteA0);
                    }
                }
                if (item.isSearch) {
                    visualHistoryViewHolder.engineIcon.setVisibility(View.VISIBLE);
                    // The search icon is tinted with the title color, so it follows the light or
                    // dark choice made above.
                    visualHistoryViewHolder.engineIcon.setColorFilter(titleColor);
                } else {
                    visualHistoryViewHolder.engineIcon.setVisibility(View.GONE);
                }
                visualHistoryViewHolder.rootView.setBackgroundColor(color);
                visualHistoryViewHolder.siteTitle.setTextColor(titleColor);
                visualHistoryViewHolder.siteUrl.setTextColor(siteUrlColor);
                // Without an image URL, the screenshot view is left as it is.
                if (!StringUtils.isEmpty(url)) {
                    BitmapTypeRequest<Uri> request = Glide.with(context).load(Uri.parse(url)).asBitmap();
                    VisualHistoryActivity historyActivity = fragment.historyActivity;
                    // The placeholder color comes from the fragment's historyActivity, while the
                    // request itself uses the adapter's context.
                    request.placeholder(new ColorDrawable(ContextCompat.getColor(historyActivity, R.color.empty_vis_history_element)));
                    // The listener receives isBlack, so it can apply the same light or dark choice
                    // once the image loads.
                    request.listener(new TintedImageLoadListener(this, visualHistoryViewHolder, isBlack));
                    request.animate(R.anim.alpha_animation_enter);
                    // The image is cropped to the common_104dp dimension in both directions,
                    // keeping the top of the screenshot.
                    request.transform(new CropTransformation(context, context.getResources().getDimensionPixelOffset(R.dimen.common_104dp), context.getResources().getDimensionPixelOffset(R.dimen.common_104dp), CropTransformation.CropType.TOP));
                    request.into(visualHistoryViewHolder.screenshot);
                }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int layout) {
        switch (mode) {
            case 0:
                return new ColorViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.color_icon, parent, false));
            default:
                View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.tab_item, parent, false);
                return new VisualHistoryViewHolder(inflate);
        }
    }

    public final void removeItem(int position) {
        VisualHistoryFragment visualHistoryFragment = (VisualHistoryFragment) owner;
        // The helper is marked dirty before the removal, even when the position turns out to be
        // invalid.
        visualHistoryFragment.visualHistoryHelper.dirty = true;
        try {
            // An out-of-range position throws IndexOutOfBoundsException, which the catch ignores,
            // so nothing is notified or posted.
            VisualHistoryItem object = (VisualHistoryItem) items.remove(position);
            VisualHistoryFragment visualHistoryFragment2 = (VisualHistoryFragment) owner;
            if (object != null) {
                visualHistoryFragment2.visualHistoryHelper.removeItem(object);
            }
            EventBus.getDefault().post(new ClearHistoryEvent(1));
            notifyItemRemoved(position);
            // The range change rebinds the rows from the removed position onward, so their click
            // listeners pick up the shifted positions.
            notifyItemRangeChanged(position, getItemCount());
            VisualHistoryFragment visualHistoryFragment3 = (VisualHistoryFragment) owner;
            // Returning to the main screen depends on the fragment's historyAdapter list, checked
            // after this removal.
            if (visualHistoryFragment3.historyAdapter.items.size() == 0) {
                visualHistoryFragment3.historyActivity.returnToMain();
            }
        } catch (IndexOutOfBoundsException ignored) {
        }
    }
}
