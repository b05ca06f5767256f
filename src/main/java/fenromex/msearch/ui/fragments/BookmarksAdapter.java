/*
 * Shows the owning fragment's bookmark list as rows with an icon and a title. The adapter reads
 * that fragment's list, preferences, resources and icon loader directly, so the list must be
 * filled before items are requested. Each bind does several things: it sizes and backs the icon
 * from the "icon_bookmark_style" preference, and it takes the image from a packaged drawable or
 * from the fragment's loader. It then colors the title for the background style and attaches fresh
 * click and long-click listeners.
 */
package fenromex.msearch.ui.fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.core.content.ContextCompat;
import fenromex.msearch.R;
import fenromex.msearch.data.item.Bookmark;
import fenromex.msearch.util.helpers.StringUtils;
import fenromex.msearch.util.helpers.StyleManager;

public final class BookmarksAdapter extends RecyclerView.Adapter
{

    public BookmarksAdapter(SearchBookmarksFragment context)
    {
        owner = context;
        style = 0;

        Object instance = StyleManager.getInstance(context.context);
        // The background style is read once, so rows bound later keep this value even if the
        // StyleManager changes.
        style = ((StyleManager) instance).backCode;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        BookmarkViewHolder vh = (BookmarkViewHolder) holder;
        SearchBookmarksFragment fragment = owner;
        Bookmark item = (Bookmark) fragment.bookmarks.get(position);
        int iconStyle = fragment.preferences.getInt("icon_bookmark_style", 0);
        int id = item.getId();
        ImageView icon = vh.icon;
        int height;
        // Style 1 gives a transparent backing with 8dp padding and style 2 a circle with 10dp
        // padding, and both use the big row height. Any other style, and the id -300 entry, get no
        // backing, no padding and the normal height.
        if (id != -300 && (iconStyle == 1 || iconStyle == 2)) {
            int iconDimen = fragment.getResources().getDimensionPixelSize(R.dimen.common_8dp);
            if (iconStyle != 2) {
                icon.setBackgroundResource(R.drawable.icon_back_transparent);
            } else {
                icon.setBackgroundResource(R.drawable.icon_back_circle);
                iconDimen = fragment.getResources().getDimensionPixelSize(R.dimen.common_10dp);
            }

            icon.setPadding(iconDimen, iconDimen, iconDimen, iconDimen);
            height = R.dimen.bookmark_height_big;
        } else {
            icon.setBackgroundResource(0);
            icon.setPadding(0, 0, 0, 0);
            height = R.dimen.bookmark_height;
        }

        // Width and height get the same pixel size, so the icon box stays square.
        int width = fragment.getResources().getDimensionPixelSize(height);
        icon.getLayoutParams().width = width;
        icon.getLayoutParams().height = width;

        String str = item.getIcon();
        int length = item.getIcon().length();
        // Drops the last four characters to get a resource name, e.g. "default_favicon.png"
        // becomes "default_favicon". An icon string shorter than four characters makes substring
        // throw.
        str = str.substring(0, length + -4);
        // getIdentifier returns 0 when no drawable has that name, and setImageResource(0) leaves
        // the icon empty.
        int resId = fragment.getActivity().getResources().getIdentifier(str, "drawable",
                fragment.getActivity().getPackageName());
        icon.setImageResource(resId);
        boolean userBookmark = item.isUserBookmark();
        int backStyle = style;
        // Built-in bookmarks use a packaged drawable, and the -300 entry uses the light add icon
        // on styles 1 and 2. User bookmarks with their own icon go through the fragment's
        // iconLoader; otherwise they use default_favicon.
        if (!userBookmark) {
            if (item.getId() == -300) {
                resId = (backStyle != 1 && backStyle != 2)
                        ? R.drawable.add_new_bookmark_icon
                        : R.drawable.add_new_bookmark_icon_light;
                icon.setImageResource(resId);
            } else {
                resId = fragment.getActivity().getResources().getIdentifier(str, "drawable",
                        fragment.getActivity().getPackageName());
                icon.setImageResource(resId);
            }
        } else if (!item.getIcon().equals("default_favicon.png"))
            fragment.iconLoader.load(item.getIcon(), icon, true, item);
        else {
            icon.setImageResource(R.drawable.default_favicon);
        }

        String shortName = ((Bookmark) fragment.bookmarks.get(position)).getShortName();
        str = StringUtils.normalizeTitle(shortName);
        TextView title = vh.title;
        title.setText(str);
        // Styles 1 and 2 get white text and all others get black, matching the add-icon choice
        // above.
        if (backStyle != 1 && backStyle != 2) {
            int color = ContextCompat.getColor(fragment.context, android.R.color.black);
            title.setTextColor(color);
        } else {
            int color2 = ContextCompat.getColor(fragment.context, android.R.color.white);
            title.setTextColor(color2);
        }

        // Listeners are created on every bind so that they capture this row's current item and
        // position; a recycled view loses its old ones.
        ItemClickListener listener = new ItemClickListener(
                this, item, position, 1);
        vh.itemView.setOnClickListener(listener);
        ItemLongClickListener2 longClickListener = new ItemLongClickListener2(
                this, item, 0);
        vh.itemView.setOnLongClickListener(longClickListener);
    }

    @Override
    public final int getItemCount()
    {
        // The count follows the fragment's list directly, so changes to that list only show after
        // a notify call on this adapter.
        return owner.bookmarks.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup view, int viewType)
    {
        int layoutId = R.layout.bookmark_item;
        // attachToRoot false lets RecyclerView add the row itself while the parent's layout params
        // still apply.
        View itemView = LayoutInflater.from(view.getContext()).inflate(layoutId, view, false);
        return new BookmarkViewHolder(itemView);
    }

    public final SearchBookmarksFragment owner;
    public int style;
}
