/*
 * Feeds a RecyclerView from the fragment's items list, which it reads directly on every call and
 * does not copy, so the list must be changed before the adapter is notified. A non-empty list
 * gives one ReadingViewHolder row per SaveBookmark. An empty list still reports one row, of type
 * 2, bound to an EmptyHistoryViewHolder. Item rows show favicon, title, URL and size, and open
 * through a ClickHandler of kind 4. In the fragment's selection mode they also show a delete
 * button handled by a ClickHandler of kind 5.
 */
package app.handlers;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.favicon.FaviconLoader;
import app.extensions.ClickHandler;
import fenromex.msearch.R;
import fenromex.msearch.data.history.SaveBookmark;
import fenromex.msearch.ui.activity.FragmentSaveBookmarkList;
import fenromex.msearch.util.helpers.AppUtils;
import fenromex.msearch.util.helpers.ExtensionManager;
import fenromex.msearch.util.helpers.StringUtils;
import fenromex.msearch.util.helpers.StyleManager;
import fenromex.msearch.util.helpers.ToastHelper;

public final class HistoryAdapter extends RecyclerView.Adapter {
    public final FaviconLoader imageLoader;
    public final FragmentSaveBookmarkList fragment;

    @Override
    public int getItemCount() {
        int size = this.fragment.items.size();
        // Zero items still count as one so the placeholder row exists: size 0 returns 1, and size
        // 3 returns 3.
        return size <= 0 ? 1 : size;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 2 is only the single placeholder row and every other row is type 1;
        // onCreateViewHolder handles exactly these two.
        if (this.fragment.items.size() == 0) {
            return 2;
        }
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ReadingViewHolder) {
            SaveBookmark readingItem = (SaveBookmark) this.fragment.items.get(position);
            ReadingViewHolder historyHolder = (ReadingViewHolder) holder;
            // A blank picture URL and the literal default name both use the bundled drawable and
            // skip the loader.
            if (StringUtils.isBlank(readingItem.pictureURl) || "default_favicon.png".equals(readingItem.pictureURl)) {
                historyHolder.favicon.setImageResource(R.drawable.default_favicon);
            } else {
                String iconUrl = readingItem.pictureURl;
                FaviconLoader loader = this.imageLoader;
                // Any other URL goes through the FaviconLoader instance taken in the constructor.
                loader.load(iconUrl, historyHolder.favicon, false, null);
            }

            long size = readingItem.size;
            historyHolder.titleView.setText(readingItem.title);
            historyHolder.urlView.setText(readingItem.url);
            // A size of zero or less hides the size text, and a positive size is formatted by
            // ToastHelper.formatSize into the CommonSizeMb string.
            if (size <= 0) {
                historyHolder.sizeView.setVisibility(8);
            } else {
                String sizeString = this.fragment.getString(R.string.CommonSizeMb, ToastHelper.formatSize(size));
                historyHolder.sizeView.setVisibility(0);
                historyHolder.sizeView.setText(sizeString);
            }

            ClickHandler clickHandler = new ClickHandler(4, this, readingItem);
            historyHolder.itemView.setOnClickListener(clickHandler);
            // The delete button appears only in selection mode. When pendingRefresh is set, the
            // slide-in plays on each bind.
            if (this.fragment.selectionMode) {
                historyHolder.deleteButton.setVisibility(0);
                if (this.fragment.pendingRefresh) {
                    Animation animation = AnimationUtils.loadAnimation(this.fragment.appContext, R.anim.slide_lr_del_button);
                    animation.setAnimationListener(new AnimationEndAction(this, 5));
                    historyHolder.deleteButton.setAnimation(animation);
                }
                historyHolder.deleteButton.setOnClickListener(new ClickHandler(5, this, historyHolder));
                return;
            }
            // Holders are reused, so the button must be hidden explicitly outside selection mode;
            // otherwise a row recycled from selection mode would keep showing it.
            historyHolder.deleteButton.setVisibility(8);
        } else if (holder instanceof EmptyHistoryViewHolder) {
            EmptyHistoryViewHolder emptyHistoryViewHolder = (EmptyHistoryViewHolder) holder;
            ExtensionManager manager = ExtensionManager.getInstance(this.fragment.appContext);
            // With a save-page extension the download prompt is hidden. Without one it is shown,
            // and its text and icon are tinted with the toolbar color.
            if (manager.hasSavePageExtension()) {
                emptyHistoryViewHolder.downloadLayout.setVisibility(8);
            } else {
                emptyHistoryViewHolder.downloadLayout.setVisibility(0);
                int color = StyleManager.getInstance(this.fragment.getContext()).getToolbarColor();
                emptyHistoryViewHolder.emptyText.setTextColor(color);
                AppUtils.tintFavicon(emptyHistoryViewHolder.emptyIcon, color);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup view, int viewId) {
        if (viewId == 1) {
            return new ReadingViewHolder(LayoutInflater.from(view.getContext()).inflate(R.layout.reading_item, view, false));
        }
        if (viewId != 2) {
            // Any view type other than 1 or 2 fails at once with IllegalStateException.
            throw new IllegalStateException("Отсутствует холдер");
        }
        return new EmptyHistoryViewHolder(this, LayoutInflater.from(view.getContext()).inflate(R.layout.layout_empty_history, view, false));
    }

    public HistoryAdapter(FragmentSaveBookmarkList fragmentSaveBookmarkList) {
        this.fragment = fragmentSaveBookmarkList;
        // The loader is taken once from the fragment's context and reused for every bind.
        this.imageLoader = FaviconLoader.getInstance(fragmentSaveBookmarkList.getContext());
    }
}
