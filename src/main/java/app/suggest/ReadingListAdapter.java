/*
 * Shows reading-list items in a RecyclerView and keeps them in step with the shared
 * ReadingListManager store. The adapter's items may be the caller's list or a filtered copy, so
 * deleteItem and the undo listener map between an adapter position and the item's index in the
 * store. Edit mode shows move and delete buttons on each row. Each bind creates fresh click
 * listeners that hold that row's position.
 */
package app.suggest;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

import app.favicon.FaviconLoader;
import fenromex.msearch.R;
import fenromex.msearch.data.item.ReadingItem;
import fenromex.msearch.ui.activity.ActivityBookmarks;
import fenromex.msearch.ui.fragments.ReadingListFragment;
import fenromex.msearch.util.helpers.ReadingListManager;

public final class ReadingListAdapter extends RecyclerView.Adapter {

    /**
     * Static, so every instance shares it; it is set back to true on construction and whenever a
     * row's buttons are hidden, so the button animations play the next time edit mode is shown.
     */
    public static boolean animateButtons = true;

    public final ReadingListManager bookmarkStore;
    public final FaviconLoader iconLoader;
    public final ReadingListFragment hostFragment;
    public final Activity activity;
    public final Context appContext;
    public final boolean fromBookmarks;
    public boolean editMode= false;
    /**
     * True when items is a copy passed with save set; the move handle is then not shown, and the
     * flag is passed to the store on remove and insert.
     */
    public boolean moveHidden = false;
    public List items = new ArrayList();
    public final RecyclerView recyclerView;



    @Override
    public final int getItemCount() {
        int count = this.items.size() - 1;
        return count < 0 ? 0 : count;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ReadingViewHolder viewHolder = (ReadingViewHolder)holder;
        // Kind 0 is the delete action, which calls deleteItem with update false, so no undo
        // snackbar is shown from here.
        final ReadingItemClickListener clickListener = new ReadingItemClickListener(this, position, 0);
        viewHolder.deleteButton.setOnClickListener(clickListener);

        if (this.editMode) {
            if(!moveHidden)viewHolder.moveButton.setVisibility(View.VISIBLE);
            viewHolder.deleteButton.setVisibility(View.VISIBLE);
            if(animateButtons){
                if(!moveHidden)viewHolder.moveButton.setAnimation(AnimationUtils.loadAnimation(appContext, R.anim.slide_rl_move_button));
                viewHolder.deleteButton.setAnimation(AnimationUtils.loadAnimation(appContext, R.anim.slide_lr_del_button));
            }
        } else if (viewHolder.moveButton.getVisibility() == View.VISIBLE) {
            viewHolder.moveButton.setVisibility(View.GONE);
            viewHolder.deleteButton.setVisibility(View.GONE);
            animateButtons = true;
        }
        // With the move handle hidden (filtered list), the delete button alone shows edit mode.
        if (!this.editMode && viewHolder.deleteButton.getVisibility() == View.VISIBLE) {
            viewHolder.deleteButton.setVisibility(View.GONE);
            animateButtons = true;
        }

        ReadingItem item = (ReadingItem) this.items.get(position);

        // This literal file name selects the bundled default icon; any other value is handed to
        // the favicon loader.
        if (item.getPictureURl().equals("default_favicon.png")) {
            viewHolder.faviconView.setImageResource(R.drawable.default_favicon);
        } else {
            iconLoader.load(item.getPictureURl(),viewHolder.faviconView,false,null);
        }

        String title = item.getTitle();
        viewHolder.titleView.setText(title);
        String url = item.getUrl();
        viewHolder.urlView.setText(url);
        // New listeners on every bind capture this position; notifyItemRangeChanged in deleteItem
        // rebinds later rows so their positions stay current.
        viewHolder.itemView.setOnClickListener(new ReadingItemClickListener(this, position, 1));
        viewHolder.itemView.setOnLongClickListener(new ReadingItemLongClickListener(this, position));
    }


    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        android.view.View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.reading_item,parent,false);
        return new ReadingViewHolder(v);
    }

    public ReadingListAdapter(ActivityBookmarks activity, List items, ReadingListFragment hostFragment, RecyclerView recyclerView, boolean fromBookmarks) {
        this.activity = activity;
        // Runs before the other fields are set, but notify is false, so nothing reads them yet.
        // items already holds an empty list from its initializer, so the null branch is not taken.
        updateItems(items,false,false);
        this.hostFragment = hostFragment;
        this.appContext = activity.getApplicationContext();
        this.fromBookmarks = fromBookmarks;
        this.recyclerView = recyclerView;
        this.bookmarkStore = ReadingListManager.getInstance(appContext);
        this.iconLoader = FaviconLoader.getInstance(this.appContext);
        animateButtons = true;
    }

    /**
     * With save true the items are copied into a new list and moveHidden is set. With save false
     * the caller's list is used directly, so later changes to it show in the adapter. A null
     * current list is replaced by an empty one and the argument is ignored.
     */
    public void updateItems(List items, boolean notify, boolean save){
        moveHidden = save;
        if (this.items == null) {
            this.items = new ArrayList();
        } else {
            if(save) {
                this.items = new ArrayList();
                this.items.addAll(items);
            }
            else this.items = items;
        }

        if(notify) notifyDataSetChanged();
    }

    public final void deleteItem(int position, boolean update) {
        ReadingItem item = (ReadingItem) items.get(position);
        // The store index can differ from position when items is a filtered copy; an item that
        // equals finds nowhere in the store leaves both lists unchanged.
        int index = bookmarkStore.items.indexOf(item);
        if (index < 0) {
            return;
        }

        if (update) {
            String message = appContext.getString(R.string.BEReadingListSnackBarDel);
            Snackbar snackbar = Snackbar.make(recyclerView, message, Snackbar.LENGTH_LONG);

            // Both the position and the store index are kept so an undo can put the item back in
            // each list.
            UndoDeleteListener listener = new UndoDeleteListener(this, position, item, index);
            snackbar.setAction(appContext.getText(R.string.BEReadingListSnackBarDelUndo), listener);
            snackbar.show();

            View snackbarView = snackbar.getView();
            try {
                TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
                View actionView = (Button) snackbarView.findViewById(R.id.snackbar_action);
                if (actionView != null) {
                    actionView.setBackgroundResource(R.drawable.selector_button_transparent_grey);
                }
                if (textView != null) {
                    // -1 is the ARGB int for opaque white.
                    textView.setTextColor(-1);
                }
            } catch (Exception ignored) {
                // styling is optional, the snackbar is already shown
            }
        }

        this.items.remove(position);
        bookmarkStore.removeItemAt(index, false, moveHidden);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, getItemCount());
        // Compares against getItemCount(), which is items.size() - 1.
        if (hostFragment.adapter.getItemCount() < 1) hostFragment.showEmptyState();
    }

}
