/*
 * Lays out a sorted list of bookmarks as speed-link rows and keeps one given bookmark directly
 * before the first hidden bookmark. The constructor sorts the shared list. Every
 * notifyDataSetChanged call runs reorder() between two notifications, so the view shows the
 * reordered list. getView builds each row from scratch and uses a placeholder layout for id -100.
 * While editMode is set, rows show move and delete buttons with slide animations. The static
 * animateItems flag is shared by all instances, and each constructor sets it back to true.
 */
package app.suggest;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.favicon.FaviconLoader;
import app.extensions.ClickHandler;
import lists.BaseItemListAdapter;
import fenromex.msearch.R;
import fenromex.msearch.data.item.Bookmark;

public final class BookmarkAdapter2 extends BaseItemListAdapter {
    /**
     * Static, so one value serves every adapter instance; getView adds the entering slide
     * animations only while it is true.
     */
    public static boolean animateItems = true;
    public final Context context;
    public final LayoutInflater inflater;
    public final Bookmark bookmark;
    public final FaviconLoader imageLoader;
    /**
     * When true, getView shows the move and delete buttons; when false, rows whose move button is
     * visible get the leaving animations instead.
     */
    public boolean editMode = false;

    @SuppressWarnings("unchecked")
    public BookmarkAdapter2(FragmentActivity activity, ArrayList<Bookmark> items, Bookmark bookmark) {
        super(items);
        context = activity.getApplicationContext();
        // Sorted in place, so the caller's list and the list handed to super are reordered too.
        Collections.sort(items);
        this.items = items;

        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.bookmark = bookmark;
        animateItems = true;

        imageLoader = FaviconLoader.getInstance(context);
    }

    /**
     * Sorts by Bookmark's natural order, takes the pinned bookmark out and puts it back just
     * before the first hidden entry. For example, with H1 and H2 hidden, [A, B, H1, H2] gives
     * index 2 and becomes [A, B, X, H1, H2]. When the helper returns -1 the bookmark is not put
     * back and stays out of the list.
     */
    public void reorder() {
        Collections.sort(items);
        items.remove(bookmark);
        int index = fenromex.msearch.util.helpers.BookmarkManager.indexOfFirstHidden(items);
        if (index != -1)
            items.add(index, bookmark);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        reorder();
        // The list is told again, so it lays out the count and order that reorder() left.
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int i) {
        // IDs come from each bookmark's hashCode, so with hasStableIds() true they stay stable
        // only while that hashCode does not change.
        return getItem(i).hashCode();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused, so the visibility
        // test below sees the layout's own starting state.
        View view = null;
        Bookmark bm = (Bookmark) items.get(position);
        // Элемент с id -100 показывается как неактивный
        if (bm.getId() != -100) {
            view = inflater.inflate(R.layout.speed_link_item, parent, false);
        } else {
            view = inflater.inflate(R.layout.not_active_item, parent, false);
        }
        if (bm.getId() != -100) {
            TextView tvSiteTittle = (TextView) view.findViewById(R.id.tvSiteTitle);

            ImageView ivFav = (ImageView) view.findViewById(R.id.ivFav);

            ImageView ivDel = (ImageView) view.findViewById(R.id.ivDel);
            if (bm.isHidden())
                ivDel.setImageResource(R.drawable.ic_move_add);
            else
                ivDel.setImageResource(R.drawable.ic_move_del);

            ivDel.setOnClickListener(new ClickHandler(9, this, bm));

            ImageView ivMove = (ImageView) view.findViewById(R.id.ivMove);

            tvSiteTittle.setText(bm.getShortName());

            if (editMode) {
                ivMove.setVisibility(View.VISIBLE);
                ivDel.setVisibility(View.VISIBLE);

                if (animateItems) {
                    Animation animSlide = AnimationUtils.loadAnimation(context, R.anim.slide_rl_move_button);
                    ivMove.setAnimation(animSlide);

                    Animation animSlideDel = AnimationUtils.loadAnimation(context, R.anim.slide_lr_del_button);
                    ivDel.setAnimation(animSlideDel);
                }

            } else {
                // Only rows whose move button is visible are animated out, and the listener
                // receives both buttons.
                if (ivMove.getVisibility() == View.VISIBLE) {
                    Animation animSlide = AnimationUtils.loadAnimation(context, R.anim.slide_lr_move_button);
                    animSlide.setAnimationListener(new MoveButtonsAnimationListener(ivMove, ivDel));
                    ivMove.setAnimation(animSlide);
                    Animation animSlideDel = AnimationUtils.loadAnimation(context, R.anim.slide_rl_del_button);
                    ivDel.setAnimation(animSlideDel);

                }
            }
            String icon = bm.getIcon();

            // Drops the last four characters, so "site.png" becomes "site", and looks up a
            // drawable of that name in this package.
            String iconValues = icon.substring(0, icon.length() - 4);
            ivFav.setImageResource(context.getResources().getIdentifier(iconValues, "drawable", context.getPackageName()));
            // For user bookmarks the resource set above is replaced, either by the favicon loader
            // or, when the icon name is "default_favicon.png", by the default favicon.
            if (!bm.isUserBookmark()) {

                ivFav.setImageResource(context.getResources().getIdentifier(iconValues, "drawable", context.getPackageName()));
            } else {
                if (!bm.getIcon().equals("default_favicon.png")) {
                    String url = bm.getIcon();
                    imageLoader.load(url, ivFav, true, bm);

                } else {
                    ivFav.setImageResource(R.drawable.default_favicon);
                }
            }
        }

        return view;
    }
}
