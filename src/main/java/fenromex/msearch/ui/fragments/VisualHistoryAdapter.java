package fenromex.msearch.ui.fragments;

import android.graphics.drawable.ColorDrawable;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.handlers.MultiClickListener;
import listeners.ImageRequestListener;
import listeners.ItemClickListener;
import fenromex.msearch.R;
import fenromex.msearch.data.item.VisualHistoryItem;
import fenromex.msearch.util.helpers.StringUtils;

/**
 * Grid adapter over visual history items. Once there are at least two items, a clear-all button
 * follows them.
 */
public final class VisualHistoryAdapter extends androidx.recyclerview.widget.r0_2 {
    public ArrayList items = new ArrayList();
    public final VisualHistoryFragment4 fragment;

    public VisualHistoryAdapter(VisualHistoryFragment4 fragment) {
        this.fragment = fragment;
        this.items = this.fragment.visualHistoryHelper.getItems();
    }

    @Override
    public final int a() {
        // 0 items give 0 rows and 1 item gives 1; 5 items give 6 rows, five tiles plus the clear
        // button.
        int itemCount = this.items.size();
        return itemCount < 2 ? itemCount : itemCount + 1;
    }

    @Override
    public final int c(int position) {
        // View type 1, the clear button, appears only at index items.size() and only with 2+
        // items. Every other position is a tile (type 0).
        return (position != this.items.size() || this.items.size() <= 1) ? 0 : 1;
    }

    /**
     * Listeners are created on every bind, so each captures the item and position current at that
     * bind.
     */
    @Override
    public final void e(androidx.recyclerview.widget.m1_2 holder, int i) {
        androidx.recyclerview.widget.m1_2 vh = holder;
        if (vh instanceof HistoryViewHolder2) {
            HistoryViewHolder2 historyViewHolder = (HistoryViewHolder2) vh;
            VisualHistoryItem visualHistoryItem = (VisualHistoryItem) this.items.get(i);
            VisualHistoryBaseFragment fragment = this.fragment;
            String appUrl = visualHistoryItem.title;
            historyViewHolder.titleView.setText(appUrl);
            String logoPath = visualHistoryItem.imageUrl;
            // An empty image path shows the static placeholder and starts no load.
            if (StringUtils.isEmpty(logoPath)) {
                historyViewHolder.iconView.setImageResource(R.drawable.white_back_round);
            } else {
                h2.a_2 transformation = h2.g_2.e(fragment.appContext).j(Uri.parse(logoPath)).j();
                ta.d_2 topCornersTransformation =
                        new ta.d_2(fragment.appContext, 0, 0, ta.c_2.TOP);
                transformation.k(topCornersTransformation);
                transformation.n = new ColorDrawable(g0.g_2.b(fragment.historyActivity, R.color.empty_vis_history_element));
                transformation.l = new ImageRequestListener(this, 1);
                transformation.q = new b9.h_2(transformation.b, R.anim.alpha_animation_enter);
                transformation.d(historyViewHolder.iconView);
            }
            ItemClickListener itemClickListener = new ItemClickListener(6, this, visualHistoryItem);
            historyViewHolder.iconView.setOnClickListener(itemClickListener);
            // The close listener keeps the bind-time index i, and removal acts on that index.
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
    public final androidx.recyclerview.widget.m1_2 f(RecyclerView parent, int viewType) {
        if (viewType == 0) {
            return new HistoryViewHolder2(android.support.v4.media.d_2.h(parent, R.layout.vis_history_plate_item, parent, false));
        }
        // Any view type other than 0 or 1 fails immediately.
        if (viewType != 1) {
            throw new IllegalStateException("Отстутствует холдер");
        }
        return new ClearButtonHolder(android.support.v4.media.d_2.h(parent, R.layout.history_btn_clear, parent, false));
    }
}
