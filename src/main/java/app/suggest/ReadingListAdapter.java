package app.suggest;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.m1_2;
import androidx.recyclerview.widget.r0_2;

import com.google.android.material.snackbar.SnackbarContentLayout;

import java.util.ArrayList;
import java.util.List;

import app.favicon.FaviconLoader;
import fenromex.msearch.R;
import fenromex.msearch.data.item.ReadingItem;
import fenromex.msearch.ui.activity.ActivityBookmarks;
import fenromex.msearch.ui.fragments.ReadingListFragment;
import fenromex.msearch.util.helpers.ReadingListManager;

/**
 * Reading-list rows. items holds what is shown and bookmarkStore holds the stored list; their
 * indices can differ, so deletes map an item to its store index with indexOf.
 */
public final class ReadingListAdapter extends r0_2 {

    /**
     * Static, so shared by every instance. Reset to true on construction and whenever the edit
     * buttons are hidden.
     */
    public static boolean animateButtons = true;

    public final ReadingListManager bookmarkStore;
    public final FaviconLoader iconLoader;
    public final ReadingListFragment hostFragment;
    public final Activity activity;
    public final Context appContext;
    public final boolean fromBookmarks;
    public boolean editMode= false;
    public boolean moveHidden = false;
    public List items = new ArrayList();
    public final RecyclerView recyclerView;



    @Override
    public final int a() {
        // The last element of items is never bound as a row: 5 items give 4 rows, and an empty
        // list gives 0 rather than -1.
        int count = this.items.size() - 1;
        return count < 0 ? 0 : count;
    }

    @Override
    public final void e(m1_2 holder, final int position) {
        ReadingViewHolder viewHolder = (ReadingViewHolder)holder;
        // Always attached, though the button is visible only in edit mode.
        final ReadingItemClickListener clickListener = new ReadingItemClickListener(this, position, 0);
        viewHolder.deleteButton.setOnClickListener(clickListener);

        if (this.editMode) {
            // The move handle stays hidden when the list came in through updateItems with save
            // true.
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

        ReadingItem item = (ReadingItem) this.items.get(position);

        // The placeholder name maps to the bundled drawable instead of going through the loader.
        if (item.getPictureURl().equals("default_favicon.png")) {
            viewHolder.faviconView.setImageResource(R.drawable.default_favicon);
        } else {
            iconLoader.load(item.getPictureURl(),viewHolder.faviconView,false,null);
        }

        String title = item.getTitle();
        viewHolder.titleView.setText(title);
        String url = item.getUrl();
        viewHolder.urlView.setText(url);
        viewHolder.itemView.setOnClickListener(new ReadingItemClickListener(this, position, 1));
        viewHolder.itemView.setOnLongClickListener(new ReadingItemLongClickListener(this, position));
    }


    @Override
    public final m1_2 f(RecyclerView parent, int viewType) {
        android.view.View v = android.support.v4.media.d_2.h(parent,R.layout.reading_item,parent,false);
        return new ReadingViewHolder(v);
    }

    public ReadingListAdapter(ActivityBookmarks activity, List items, ReadingListFragment hostFragment, RecyclerView recyclerView, boolean fromBookmarks) {
        this.activity = activity;
        // Called before the other fields are set. items is already non-null from its initializer,
        // and with save false the caller's list becomes items itself, shared rather than copied.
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
     * save true copies the list and hides the move handles; save false shares the caller's list.
     */
    public void updateItems(List items, boolean notify, boolean save){
        moveHidden = save;
        // When items is null, the argument is dropped and the list starts empty.
        if (this.items == null) {
            this.items = new ArrayList();
        } else {
            if(save) {
                this.items = new ArrayList();
                this.items.addAll(items);
            }
            else this.items = items;
        }

        if(notify) d();
    }

    public final void deleteItem(int position, boolean update) {
        ReadingItem item = (ReadingItem) items.get(position);
        // indexOf relies on ReadingItem equality. An item missing from the store leaves both the
        // row and the store untouched.
        int index = bookmarkStore.items.indexOf(item);
        if (index < 0) {
            return;
        }

        // update true shows an undo snackbar before removing anything.
        if (update) {
            View view = recyclerView;
            String message = appContext.getString(R.string.BEReadingListSnackBarDel);
            ViewGroup parent = null;
            // look for a CoordinatorLayout or the content frame to host the snackbar
            do {
                if (view instanceof CoordinatorLayout) {
                    parent = (ViewGroup) view;
                    break;
                }
                if (view instanceof FrameLayout) {
                    if (view.getId() == android.R.id.content) {
                        parent = (ViewGroup) view;
                        break;
                    }
                    // A FrameLayout other than the content frame is kept as a fallback while the
                    // search goes on upward.
                    parent = (ViewGroup) view;
                }
                if (view != null) {
                    ViewParent viewParent = view.getParent();
                    if (viewParent instanceof View) {
                        view = (View) viewParent;
                    } else {
                        view = null;
                    }
                }
            } while (view != null);
            // Thrown when no CoordinatorLayout or FrameLayout exists up to the root.
            if (parent == null) {
                throw new IllegalArgumentException("No suitable parent found from the given view. Please provide a valid view.");
            }
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            TypedArray array = context.obtainStyledAttributes(h6.k_2.s);
            // The material layout is used only when both style attributes resolve.
            int firstStyle = array.getResourceId(0, -1);
            int secondStyle = array.getResourceId(1, -1);
            array.recycle();
            SnackbarContentLayout content = (SnackbarContentLayout) inflater.inflate(firstStyle != -1 && secondStyle != -1
                    ? R.layout.mtrl_layout_snackbar_include
                    : R.layout.design_layout_snackbar_include, parent, false);
            h6.k_2 snackbar = new h6.k_2(context, parent, content, content);
            ((SnackbarContentLayout) snackbar.c.getChildAt(0)).a.setText(message);
            snackbar.e = 0;

            // Undo needs both slots, since the row list and the store can order items differently.
            UndoDeleteListener listener = new UndoDeleteListener(this, position, item, index);
            CharSequence undoText = context.getText(R.string.BEReadingListSnackBarDelUndo);
            Button actionButton = ((SnackbarContentLayout) snackbar.c.getChildAt(0)).b;
            // Empty undo text hides the action button and clears its listener.
            if (!TextUtils.isEmpty(undoText)) {
                snackbar.r = true;
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setText(undoText);
                actionButton.setOnClickListener(new androidx.appcompat.widget.c_2(2, snackbar, listener));
            } else {
                actionButton.setVisibility(View.GONE);
                actionButton.setOnClickListener(null);
                snackbar.r = false;
            }

            h6.m_2 manager = h6.m_2.b();
            int duration = snackbar.e;
            int timeout = -2;
            if (duration != -2) {
                AccessibilityManager accessibilityManager = snackbar.q;
                if (Build.VERSION.SDK_INT >= 29) {
                    // On API 29 and up the accessibility service picks the timeout. The controls
                    // flag is added only when the action button is shown.
                    timeout = accessibilityManager.getRecommendedTimeoutMillis(duration, (snackbar.r ? 4 : 0) | 1 | 2);
                } else {
                    // Below API 29, an action with touch exploration on gives -2, the same value
                    // as when duration is -2.
                    timeout = snackbar.r && accessibilityManager.isTouchExplorationEnabled() ? -2 : duration;
                }
            }
            h6.g_2 callback = snackbar.m;
            synchronized (manager.a) {
                if (manager.c(callback)) {
                    h6.l_2 current = manager.c;
                    current.b = timeout;
                    manager.b.removeCallbacksAndMessages(current);
                    manager.f(manager.c);
                } else {
                    h6.l_2 next = manager.d;
                    if (next != null && callback != null && next.a.get() == callback) {
                        manager.d.b = timeout;
                    } else {
                        manager.d = new h6.l_2(timeout, callback);
                    }
                    h6.l_2 current = manager.c;
                    if (current == null || !manager.a(current, 4)) {
                        manager.c = null;
                        manager.g();
                    }
                }
            }

            View snackbarView = snackbar.c;
            try {
                TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
                View actionView = (Button) snackbarView.findViewById(R.id.snackbar_action);
                if (actionView != null) {
                    actionView.setBackgroundResource(R.drawable.selector_button_transparent_grey);
                }
                if (textView != null) {
                    // -1 is 0xFFFFFFFF, opaque white.
                    textView.setTextColor(-1);
                }
            } catch (Exception ignored) {
                // styling is optional, the snackbar is already shown
            }
        }

        // Order: visible list, then store, then notifications. The empty check runs last, so it
        // sees the row already gone.
        this.items.remove(position);
        bookmarkStore.removeItemAt(index, false, moveHidden);
        a.f(position);
        a.d(position, a());
        // Compares against a(), which is items.size() - 1.
        if (hostFragment.adapter.a() < 1) hostFragment.showEmptyState();
    }

}
