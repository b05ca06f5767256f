/*
 * Grid adapter over the visual history items that the fragment's helper returns at construction.
 * With two or more items it adds one extra trailing cell holding a clear button. Item cells show
 * the title and a top-cropped image loaded through Glide. Every bind installs new click listeners
 * for the tile and its close button.
 */
package fenromex.msearch.ui.fragments;

import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

import app.extensions.ClickHandler;
import app.extensions.ImageLoadListener;
import app.handlers.MultiClickListener;
import jp.wasabeef.glide.transformations.CropTransformation;
import fenromex.msearch.R;
import fenromex.msearch.data.item.VisualHistoryItem;
import fenromex.msearch.util.helpers.StringUtils;

public final class VisualHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public ArrayList items = new ArrayList();
    public final VisualHistoryFragment4 fragment;

    public VisualHistoryAdapter(VisualHistoryFragment4 fragment) {
        this.fragment = fragment;
        // Fetched once. Later changes only show after the fragment calls a notify method.
        this.items = this.fragment.visualHistoryHelper.getVisibleItems();
    }

    @Override
    public final int getItemCount() {
        int itemCount = this.items.size();
        // The clear cell appears only from two items on. Examples: 0 items give 0 cells, 1 gives
        // 1, 2 give 3 and 5 give 6.
        return itemCount < 2 ? itemCount : itemCount + 1;
    }

    @Override
    public final int getItemViewType(int position) {
        // Only the slot just past the last item is type 1, and only when there are at least two
        // items. For 3 items, positions 0–2 are type 0 and position 3 is type 1.
        return (position != this.items.size() || this.items.size() <= 1) ? 0 : 1;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        RecyclerView.ViewHolder vh = holder;
        if (vh instanceof HistoryViewHolder2) {
            HistoryViewHolder2 historyViewHolder = (HistoryViewHolder2) vh;
            // Safe because type 0 positions are always below items.size().
            VisualHistoryItem visualHistoryItem = (VisualHistoryItem) this.items.get(i);
            VisualHistoryBaseFragment fragment = this.fragment;
            String appUrl = visualHistoryItem.title;
            historyViewHolder.titleView.setText(appUrl);
            String logoPath = visualHistoryItem.imageUrl;
            // An empty image URL shows a static drawable and starts no Glide request.
            if (StringUtils.isEmpty(logoPath)) {
                historyViewHolder.iconView.setImageResource(R.drawable.white_back_round);
            } else {
                BitmapTypeRequest<Uri> transformation = Glide.with(fragment.appContext).load(Uri.parse(logoPath)).asBitmap();
                CropTransformation topCropTransformation =
                        new CropTransformation(fragment.appContext, 0, 0, CropTransformation.CropType.TOP);
                transformation.transform(topCropTransformation);
                // The coloured placeholder fills the tile until the bitmap arrives.
                transformation.placeholder(new ColorDrawable(ContextCompat.getColor(fragment.historyActivity, R.color.empty_vis_history_element)));
                transformation.listener(new ImageLoadListener(this, 1));
                transformation.animate(R.anim.alpha_animation_enter);
                transformation.into(historyViewHolder.iconView);
            }
            // Both listeners capture this bind's item and index i, and are replaced on the next
            // bind of this holder.
            ClickHandler itemClickListener = new ClickHandler(6, this, visualHistoryItem);
            historyViewHolder.iconView.setOnClickListener(itemClickListener);
            HistoryClickListener historyClickListener = new HistoryClickListener(i, 1, this);
            historyViewHolder.closeButton.setOnClickListener(historyClickListener);
        }
        if (vh instanceof ClearButtonHolder) {
            ClearButtonHolder clearButtonHolder = (ClearButtonHolder) vh;
            MultiClickListener multiClickListener = new MultiClickListener(this, 7);
            clearButtonHolder.clearButton.setOnClickListener(multiClickListener);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new HistoryViewHolder2(LayoutInflater.from(parent.getContext()).inflate(R.layout.vis_history_plate_item, parent, false));
        }
        if (viewType != 1) {
            // Unreachable through getItemViewType, which returns only 0 or 1.
            throw new IllegalStateException("Отстутствует холдер");
        }
        return new ClearButtonHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.history_btn_clear, parent, false));
    }
}
