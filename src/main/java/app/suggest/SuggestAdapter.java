/*
 * Binds search suggestions into RecyclerView rows, choosing icon, text colour, second line, label
 * and sizes by each item's type code. setItems replaces the list, remembers the first type-2 item
 * in selectedItem and refreshes. Each row gets two click listeners: the set-query icon uses
 * app.suggest.SuggestClickListener, which reads selectedItem for its report, and the whole row
 * uses the app.handlers one. The label for type-4 rows comes from AppParamsManager's app info when
 * present, otherwise from a string resource.
 */
package app.suggest;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.favicon.FaviconLoader;
import app.handlers.ImageLoadListener2;
import app.handlers.SuggestClickListener;

import com.bumptech.glide.Glide;
import fenromex.msearch.R;
import fenromex.msearch.data.item.Bookmark;
import fenromex.msearch.data.item.SuggestItem;
import fenromex.msearch.data.item.rest.AppInfo;
import fenromex.msearch.ui.activity.ActivitySearchEngine;
import fenromex.msearch.ui.activity.ActivitySearchResult;
import fenromex.msearch.ui.activity.ActivityWithSuggest;
import fenromex.msearch.ui.activity.NewMainActivity;
import fenromex.msearch.util.helpers.AppParamsManager;
import fenromex.msearch.util.helpers.StringUtils;

public final class SuggestAdapter extends RecyclerView.Adapter {
    public final ActivityWithSuggest activity;
    public final Context context;
    /**
     * Raw list; every element must be a SuggestItem, since both binding and setItems cast each
     * one.
     */
    public List items = new ArrayList();
    public final FaviconLoader imageLoader;
    /**
     * One Calendar is kept and reset with setTimeInMillis for every type-2 bind rather than
     * created per row.
     */
    public final Calendar calendar;
    public boolean adsShown = false;
    /**
     * Set by setItems and read by the set-query click listener for its analytics event.
     */
    public SuggestItem selectedItem;
    /**
     * Starts empty; the first type-4 bind that finds it empty fills it with the SuggestAdd string,
     * and later binds reuse that value.
     */
    public String adsTitle = "";

    public SuggestAdapter(ActivityWithSuggest activity) {
        this.activity = activity;
        context = activity.getApplicationContext();
        imageLoader = FaviconLoader.getInstance(context);
        calendar = Calendar.getInstance();
        if (!(activity instanceof NewMainActivity) && !(activity instanceof ActivitySearchResult)) {
            boolean isSearchEngine = activity instanceof ActivitySearchEngine;
        }
        // appInfo and its smartSuggest part may each be null, and adsTitle then keeps its default.
        AppInfo appInfo = AppParamsManager.getInstance(context).appInfo;
        if (appInfo != null) {
            AppInfo.SmartSuggest smartSuggest = appInfo.smartSuggest;
            if (smartSuggest != null)
                adsTitle = smartSuggest.adsTitle;

        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        SuggestViewHolder holder = (SuggestViewHolder) viewHolder;
        Calendar calendar = this.calendar;
        final SuggestItem item = (SuggestItem) items.get(i);
        String title = item.title;
        // A null title becomes "", so the colour check, the row listener's toLowerCase and the
        // default-icon call all get a string.
        if (title == null)
            title = "";
        holder.suggestText.setText(title);
        // Types 1 and 2 show the item's icon through the loader, or the history drawable when the
        // icon is empty.
        final boolean showHistoryIcon = item.type == 1 || item.type == 2;
        if (showHistoryIcon) {
            holder.historyIcon.setVisibility(View.VISIBLE);
            final String iconFile = item.icon;
            if (StringUtils.isEmpty(iconFile)) {
                holder.historyIcon.setImageResource(R.drawable.ic_history);
            } else {
                imageLoader.load(iconFile, holder.historyIcon, false, null);
            }
        } else if (item.type == 3) {
            holder.historyIcon.setVisibility(View.VISIBLE);
            // Types 3 and 5 wrap the row's icon, title and url in a Bookmark with id -777 only to
            // hand them to the loader.
            if (item.userBookmark) {
                String icon = item.icon;
                String title1 = item.title;
                String url = item.url;
                Bookmark bm2 = new Bookmark(-777, icon, title1, url, "", false);
                imageLoader.load(icon, holder.historyIcon, true, bm2);

            } else {

                String icon = item.icon;

                if (!icon.equals("default_favicon.png")) {
                    // Strips the last four characters, so "site.png" becomes "site", and shows the
                    // drawable of that name.
                    String iconValues = icon.substring(0, icon.length() - 4);

                    holder.historyIcon.setImageResource(context.getResources().getIdentifier(iconValues, "drawable", context.getPackageName()));
                } else {
                    holder.historyIcon.setImageResource(R.drawable.default_favicon);
                }
            }

        } else if (item.type == 4) {
            holder.historyIcon.setVisibility(View.VISIBLE);
            String icon = item.icon;
            if (StringUtils.isEmpty(icon)) {
                // With no icon, a bitmap is generated from the title, and the star circle drawable
                // is used if that returns null. A given icon is loaded as a URI by Glide, with the
                // default favicon as placeholder.
                Bitmap bitmap = FaviconLoader.createDefaultIcon(context, title, null, false, true);
                if (bitmap == null) {
                    holder.historyIcon.setImageResource(R.drawable.suggest_star_circle);
                } else
                    holder.historyIcon.setImageBitmap(bitmap);

            } else {
                Glide.with(context).load(Uri.parse(icon)).placeholder(R.drawable.default_favicon)
                        .fitCenter().listener(new ImageLoadListener2(this, holder, item)).into(holder.historyIcon);
            }
        } else if (item.type == 5) {
            holder.historyIcon.setVisibility(View.VISIBLE);
            holder.searchText.setText(R.string.SuggestBookmark);
            String icon = item.icon;
            String title1 = item.title;
            String url = item.url;
            Bookmark bm2 = new Bookmark(-777, icon, title1, url, "", false);
            imageLoader.load(icon, holder.historyIcon, false, bm2);
        } else {
            holder.historyIcon.setVisibility(View.GONE);
        }
        boolean looksLikeUrl = StringUtils.isValidUrl("http://" + title);
        if (!looksLikeUrl || item.type == 3 || item.type == 5) {
            holder.suggestText.setTextColor(activity.getResources().getColor(R.color.font_main));
        } else {
            holder.suggestText.setTextColor(activity.getResources().getColor(R.color.urlSuggest));
        }
        // Type-2 rows put their url, prepared and shortened for display, into the query instead of
        // the title.
        String query = item.type == 2
                ? item.url
                : title;
        if (item.type == 2) {
            query = StringUtils.toDisplayUrl(StringUtils.prepareUrl(query));
            holder.searchText.setVisibility(View.VISIBLE);
            // If date formatting throws, the exception is swallowed and the second line keeps
            // whatever text it had.
            try {
                String formattedDate;
                // Times from today show "Today" with HH:mm. If adding 86400000 ms (one day) lands
                // in today, the time was yesterday and "Yesterday" is shown. Anything older shows
                // day and month name, all in the configured locale.
                calendar.setTimeInMillis(item.time);
                Date date = calendar.getTime();
                if (DateUtils.isToday(item.time)) {
                    formattedDate = context.getResources().getString(R.string.CommonDateAndTime,
                            context.getString(R.string.Today),
                            new SimpleDateFormat("HH:mm", context.getResources().getConfiguration().locale).format(date)
                    );
                    holder.searchText.setText(formattedDate);
                } else if (DateUtils.isToday(item.time + (long) 86400000)) {
                    formattedDate = context.getResources().getString(R.string.CommonDateAndTime,
                            context.getString(R.string.Yesterday),
                            new SimpleDateFormat("HH:mm", context.getResources().getConfiguration().locale).format(date)
                    );
                    holder.searchText.setText(formattedDate);
                } else {
                    formattedDate = new SimpleDateFormat("dd MMMM", context.getResources().getConfiguration().locale).format(date);
                    holder.searchText.setText(formattedDate);
                }
            } catch (Exception ignored) {
            }
        } else if (item.type == 5) {
            holder.searchText.setVisibility(View.VISIBLE);
        } else {
            holder.searchText.setVisibility(View.GONE);
        }
        app.suggest.SuggestClickListener listener = new app.suggest.SuggestClickListener(this, query, item);
        holder.setQueryIcon.setOnClickListener(listener);
        // The row listener gets the lowercased title as well as the query; the set-query listener
        // above gets only the query.
        SuggestClickListener listener2 = new SuggestClickListener(this, item, title.toLowerCase(), query, 1);
        holder.itemView.setOnClickListener(listener2);
        final int commonDimenLarge;
        final int commonSimpleDimen;
        // Types 3 and 4 get a 22dp icon, 10dp text padding and a visible label (SuggestFav or
        // adsTitle); other types use 20dp and 12dp and hide the label.
        if (item.type == 3 || item.type == 4) {
            commonDimenLarge = activity.getResources().getDimensionPixelSize(R.dimen.common_22dp);
            commonSimpleDimen = activity.getResources().getDimensionPixelSize(R.dimen.common_10dp);
            holder.favText.setVisibility(View.VISIBLE);
            boolean isBookmark = item.type == 3;
            if (isBookmark) {
                holder.favText.setText(R.string.SuggestFav);
            } else {
                if (StringUtils.isEmpty(adsTitle))
                    adsTitle = context.getString(R.string.SuggestAdd);
                holder.favText.setText(adsTitle);
            }
        } else {
            commonDimenLarge = activity.getResources().getDimensionPixelSize(R.dimen.common_20dp);
            commonSimpleDimen = activity.getResources().getDimensionPixelSize(R.dimen.common_12dp);
            holder.favText.setVisibility(View.GONE);
        }
        holder.suggestText.setPadding(commonSimpleDimen, 0, 0, 0);
        // The layout params are set on every bind, because a recycled holder may still carry the
        // other type's size.
        holder.historyIcon.getLayoutParams().height = commonDimenLarge;
        holder.historyIcon.getLayoutParams().width = commonDimenLarge;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new SuggestViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.suggest_item, viewGroup, false));
    }

    /**
     * Keeps the given list itself rather than a copy. selectedItem is replaced only when the new
     * list contains a type-2 item; otherwise it keeps its earlier value.
     */
    public void setItems(List items) {
        this.items = items;

        // Первый элемент с типом 2 используется для отчёта SmartHistoryShow
        for (SuggestItem item : (List<SuggestItem>) items) {
            if (item.type == 2) {
                selectedItem = item;
                break;
            }
        }
        notifyDataSetChanged();
    }
}
