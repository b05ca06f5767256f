package fenromex.msearch.ui.fragments;

import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fenromex.msearch.R;

/**
 * Shows two fixed share actions, then the app rows, then a cancel button.
 */
public final class ShareAppsAdapter extends RecyclerView.Adapter {
    public final ChooseShareAppDialogFragment fragment;

    public ShareAppsAdapter(ChooseShareAppDialogFragment frag) {
        this.fragment = frag;
    }

    @Override
    // 布局类型
    public final int getItemViewType(int position) {
        // Only the last position gets view type 2, the cancel row built in onCreateViewHolder(). Every other row
        // gets type 1.
        return position >= getItemCount() - 1 ? 2 : 1;
    }

    @Override
    // 数量
    public final int getItemCount() {
        // The row count is the list size plus three. For example, 2 entries give 5 rows, with
        // positions 0 and 1 as the fixed actions and position 4 as cancel.
        return fragment.resolveInfos.size() + 3;
    }

    @Override
    // 绑定数据
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        // The cancel row is not a ShareViewHolder, so nothing is bound to it.
        if (holder instanceof ShareViewHolder) {
            // 获取控件
            ShareViewHolder holder2 = (ShareViewHolder) holder;
            View view = holder2.rootView;
            TextView text = holder2.nameText;
            ImageView icon = holder2.icon;
            if (pos == 0) {
                // 添加到主屏幕
                text.setText(R.string.SDFShareAddHomescreen);
                icon.setImageResource(R.drawable.add2homescreen);
                view.setOnClickListener(new FavIconClickListener(this, view, true));
                setIconSize(icon, R.dimen.common_26dp);
            } else if (pos == 1) {
                // 添加到新闻聚合
                text.setText(R.string.SDFShareAddFeedNews);
                icon.setImageResource(R.drawable.newsfeed_icon);
                view.setOnClickListener(new FavIconClickListener(this, view, false));
                setIconSize(icon, R.dimen.common_26dp);
            } else {
                // 其他应用
                // App rows start at position 2, so pos - 1 below and in HistoryClickListener is
                // the entry index once pos is lowered by one.
                pos--;
                setIconSize(icon, R.dimen.common_32dp);
                ResolveInfo info = (ResolveInfo) fragment.resolveInfos.get(pos - 1);
                // If label or icon loading fails, the trace is printed and the row keeps the text
                // and icon its holder already had.
                try {
                    text.setText(info.loadLabel(fragment.context.getPackageManager()));
                    icon.setImageDrawable(info.loadIcon(fragment.context.getPackageManager()));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                view.setOnClickListener(new HistoryClickListener(pos, 0, this));
            }
        }
    }

    @Override
    // 创建布局
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holderResult;
        if (viewType == 2) {
            holderResult = new HistoryViewHolder(this, LayoutInflater.from(parent.getContext()).inflate(R.layout.btn_cancel, parent, false));
        } else {
            holderResult = new ShareViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.share_item, parent, false));
        }
        return holderResult;
    }

    /**
     * Called on every bind because recycled holders move between 26dp rows and 32dp rows.
     */
    public final void setIconSize(ImageView img, int sizeResId) {
        ViewGroup.LayoutParams layout = img.getLayoutParams();
        int size = fragment.getResources().getDimensionPixelSize(sizeResId);
        layout.width = size;
        layout.height = size;
    }
}
