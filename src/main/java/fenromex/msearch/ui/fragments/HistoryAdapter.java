/*
 * RecyclerView adapter over the items list of a HistoryListFragment, which it reads on every call.
 * Items whose url is "-111" become date headers that show their title. The rest become entry rows
 * with a favicon, a title lookup through SearchRepository.openSavedPage, an optional extra line
 * and, in selection mode, a delete button. An empty list shows a single empty-state row.
 */
package fenromex.msearch.ui.fragments;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.handlers.ViewAnimationListener;
import app.favicon.FaviconLoader;
import app.history.HistoryItem;
import app.history.SearchRepository;
import app.extensions.ClickHandler;
import fenromex.msearch.R;
import fenromex.msearch.util.helpers.AppUtils;
import fenromex.msearch.util.helpers.HelperDispatcher;
import fenromex.msearch.util.helpers.StringUtils;

public final class HistoryAdapter extends RecyclerView.Adapter {
    public final FaviconLoader imageLoader;
    public final HistoryListFragment fragment;

    public HistoryAdapter(HistoryListFragment fragment) {
        this.fragment = fragment;
        imageLoader = FaviconLoader.getInstance(fragment.getContext());
    }

    @Override
    public final int getItemCount() {
        // An empty list still yields one row, the empty-state view of type 3: 0 items give a count
        // of 1, while 5 items give 5.
        int size = fragment.items.size();
        if (size <= 0) {
            return 1;
        }
        return size;
    }

    @Override
    public final int getItemViewType(int pos) {
        if (fragment.items.size() == 0) {
            return 3;
        }
        // These view type numbers must match onCreateViewHolder: 1 is an entry, 2 a date header
        // and 3 the empty state.
        if ("-111".equals(((HistoryItem) fragment.items.get(pos)).url)) {
            return 2;
        }
        return 1;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        String favUrl;
        String url;
        ImageView favicon;
        // The empty-state holder matches neither branch, so binding it never indexes the empty
        // list.
        if (holder instanceof BookmarkViewHolder2) {
            HistoryItem item = (HistoryItem) fragment.items.get(pos);
            BookmarkViewHolder2 bookmark2 = (BookmarkViewHolder2) holder;
            favicon = bookmark2.favicon;
            url = item.url;
            // A non-empty engine marks a search entry, which gets a fixed icon. Otherwise a
            // missing or default favicon gets the default icon, allowed URLs get a theme-tinted
            // icon, and the rest are loaded from favUrl.
            if (StringUtils.isEmpty(item.engine)) {
                favUrl = item.favUrl;
                if (StringUtils.isEmpty(favUrl) || favUrl.equals("default_favicon.png")) {
                    favicon.setImageResource(R.drawable.default_favicon);
                } else if (HelperDispatcher.getInstance(fragment.appContext).isAllowedUrl(url)) {
                    AppUtils.tintFavicon(favicon, fragment.themeHelper.getIconColor());
                } else {
                    imageLoader.load(favUrl, favicon, false, null);
                }
            } else {
                favicon.setImageResource(R.drawable.search_icon_history);
            }

            // The saved-page lookup gets a SiteTitleUpdater that holds this holder and item, so
            // the row can be filled from the lookup's result.
            SearchRepository.openSavedPage(fragment.getActivity(), new SiteTitleUpdater(this, bookmark2, item), url);

            bookmark2.rootView.setOnClickListener(new ItemClickListener(this, item, pos, 0));
            // 描述
            String desc = item.extra;
            // Visibility is set in both cases so a recycled row does not keep an earlier item's
            // extra line.
            if (StringUtils.isEmpty(desc)) {
                bookmark2.dateText.setVisibility(View.GONE);
            } else {
                bookmark2.dateText.setVisibility(View.VISIBLE);
                bookmark2.dateText.setText(item.extra);
            }
            // 处理删除
            if (fragment.selectionMode) {
                bookmark2.deleteButton.setVisibility(View.VISIBLE);
                // The slide-in animation runs only while needsRefresh is set, and a
                // ViewAnimationListener with mode 8 receives its callbacks.
                if (fragment.needsRefresh) {
                    Animation jAnimation = AnimationUtils.loadAnimation(fragment.appContext, R.anim.slide_lr_del_button);
                    jAnimation.setAnimationListener(new ViewAnimationListener(this, 8));
                    bookmark2.deleteButton.setAnimation(jAnimation);
                }
                bookmark2.deleteButton.setOnClickListener(new ClickHandler(7, this, bookmark2));
            } else {
                bookmark2.deleteButton.setVisibility(android.view.View.GONE);
            }
        } else if (holder instanceof DateHistoryViewHolder) {
            HistoryItem item = (HistoryItem) fragment.items.get(pos);
            DateHistoryViewHolder date2 = (DateHistoryViewHolder) holder;
            date2.dateText.setText(item.title);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than 1 or 3 builds a date header, which covers type 2.
        if (viewType == 1) {
            // 书签
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.reading_item, parent, false);
            return new BookmarkViewHolder2(v);
        } else if (viewType == 3) {
            // 空数据
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_empty_history, parent, false);
            return new HistoryViewHolder(fragment, v);
        } else {
            // 历史标题
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_date, parent, false);
            return new DateHistoryViewHolder(v);
        }
    }
}
