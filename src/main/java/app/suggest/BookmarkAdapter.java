/*
 * Supplies the row of shortcut tiles shown with search suggestions: a RecyclerView adapter over
 * Bookmark objects that can start with a voice-search tile and may gain one promo or ad tile. The
 * constructor filters and sorts the given bookmarks through setBookmarks, then inserts the promo
 * or, when there is none, the saved ad, and sizes each tile from the screen width.
 * onBindViewHolder styles each tile from the public fields and attaches a BookmarkClickListener
 * that looks the tile up again by position, so every change to items needs a notify call.
 * compactMode, fixed for the adapter's life, gives four tiles per screen width instead of three
 * and a plainer style.
 */
package app.suggest;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import app.favicon.FaviconLoader;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import fenromex.msearch.R;
import fenromex.msearch.data.item.Bookmark;
import fenromex.msearch.data.item.SuggestItem;
import fenromex.msearch.data.item.rest.AppInfo;
import fenromex.msearch.data.item.rest.Trend;
import fenromex.msearch.ui.activity.ActivityWithSuggest;
import fenromex.msearch.util.helpers.AppParamsManager;
import fenromex.msearch.util.helpers.AppSettings;
import fenromex.msearch.util.helpers.AppUtils;
import fenromex.msearch.util.helpers.IntentHelper;
import fenromex.msearch.util.helpers.StringUtils;
import fenromex.msearch.util.helpers.StyleManager;

public final class BookmarkAdapter extends RecyclerView.Adapter {
    /**
     * Order matters here: setBookmarks clears items, so the promo or ad tile can only be added
     * after it. promo and voiceColor stay null when trend is null, which makes addPromo fall back
     * to addAdsBookmark. margin and itemWidth are set last, before any bind reads them.
     */
    public BookmarkAdapter(ActivityWithSuggest activitywithsuggest, ArrayList bookmarks, Trend trend,
                           boolean compact) {
        items = new ArrayList();
        itemWidth = 0;
        wasEmpty = true;
        margin = 0;
        whiteText = false;
        activity = activitywithsuggest;
        context = activitywithsuggest.getApplicationContext();
        prefsHelper = AppSettings.getInstance(context);
        compactMode = compact;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (trend != null) {
            promo = trend.getPromo();
            voiceColor = trend.getVoice_color();
        }
        StyleManager.getInstance(context);
        setBookmarks(bookmarks);
        addPromo(promo);
        iconLoader = FaviconLoader.getInstance(context);
        margin = context.getResources().getDimensionPixelSize(R.dimen.common_8dp);
        updateItemWidth(activitywithsuggest);
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // All tiles share one layout and one holder type; the voice, promo and ad differences are
        // applied in onBindViewHolder.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bookmark_item_slide, parent, false);
        return new BookmarkViewHolder(this, itemView);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BookmarkViewHolder bookmarkviewholder = (BookmarkViewHolder) holder;
        Bookmark bookmark = (Bookmark) items.get(position);
        // -543 marks the voice search tile
        boolean voice;
        if (bookmark.getId() == -543)
            voice = true;
        else
            voice = false;
        View layout = bookmarkviewholder.layout;
        ImageView icon = bookmarkviewholder.icon;
        TextView title = bookmarkviewholder.title;
        int paddingTop;
        int paddingSide;
        int marginTop;
        // Holders are recycled, so both branches set visibility, icon margin and padding again
        // rather than relying on layout defaults. For the voice tile, 8 is View.GONE in compact
        // mode and 4 is View.INVISIBLE otherwise.
        if (voice) {
            layout.setVisibility(compactMode ? 8 : 4);
            // voiceColor is a hex string without the leading '#'; when it is empty or fails to
            // parse, the tile falls back to the fixed blue.
            String color = voiceColor;
            if (StringUtils.isEmpty(color))
                setIconBackground(bookmarkviewholder, Color.parseColor("#1a73e8"));
            else
                try {
                    setIconBackground(bookmarkviewholder, Color.parseColor("#" + color));
                } catch (Exception exception) {
                    setIconBackground(bookmarkviewholder, Color.parseColor("#1a73e8"));
                }
            paddingTop = context.getResources().getDimensionPixelOffset(R.dimen.common_8dp);
            paddingSide = context.getResources().getDimensionPixelOffset(R.dimen.common_6dp);
            marginTop = context.getResources()
                    .getDimensionPixelOffset(compactMode ? R.dimen.minus5dp : R.dimen.bookmark_margin_top_small);
        } else {
            // Clears a tinted background that a recycled holder may still carry from the voice
            // tile.
            icon.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
            marginTop = context.getResources()
                    .getDimensionPixelOffset(compactMode ? R.dimen.bookmark_margin_top_small
                    : R.dimen.bookmark_margin_top_small_minus);
            // 0 is View.VISIBLE, undoing a hidden layout left behind by a voice tile.
            layout.setVisibility(0);
            // In compact mode the title keeps the colour from the layout; otherwise it follows the
            // night-theme flag taken in setBookmarks.
            if (!compactMode) {
                title.setTextColor(ContextCompat.getColor(context,
                        whiteText ? R.color.bookmark_text_white : R.color.bookmark_text_black));
            }
            paddingTop = 0;
            paddingSide = 0;
        }
        ((LinearLayout.LayoutParams) icon.getLayoutParams()).topMargin = marginTop;
        icon.setPadding(paddingSide, paddingTop, paddingSide, paddingSide);
        // icon file name without its extension
        String iconName = bookmark.getIcon().substring(0, bookmark.getIcon().length() - 4);
        View itemView = bookmarkviewholder.itemView;
        // The width comes from updateItemWidth, so tiles split the screen into four or three
        // columns.
        itemView.getLayoutParams().width = itemWidth;
        // getIdentifier looks the bare name up among the app's drawables; the branches below may
        // replace this image.
        icon.setImageResource(context.getResources().getIdentifier(iconName, "drawable", context.getPackageName()));
        boolean showPromoLabel;
        if (bookmark.getId() == -831) {
            // ad quick link: icon comes from a remote url
            RequestManager loader = Glide.with(context);
            String iconUrl = bookmark.getIcon();
            DrawableTypeRequest<String> request = loader.fromString();
            request.load(iconUrl);
            BitmapTypeRequest<String> handle = request.asBitmap();
            handle.error(R.drawable.default_favicon);
            handle.into(new BookmarkIconTarget(this, icon, bookmarkviewholder, bookmark));
            showPromoLabel = true;
        } else if (bookmark.isUserBookmark() || bookmark.getId() == -841) {
            if (!bookmark.getIcon().equals("default_favicon.png")) {
                showPromoLabel = true;
                iconLoader.load(bookmark.getIcon(), icon, true, bookmark);
            } else {
                showPromoLabel = true;
                icon.setImageResource(R.drawable.default_favicon);
            }
        } else {
            icon.setImageResource(context.getResources().getIdentifier(iconName, "drawable", context.getPackageName()));
            showPromoLabel = true;
        }
        title.setText(StringUtils.formatTitle(bookmark.getShortName()));
        String name = bookmark.getName();
        // BookmarkClickListener writes this name when a tile whose label was showing is clicked.
        // The label therefore disappears once that promo has been clicked and comes back for a
        // promo with a different name.
        String lastPromoName = preferences.getString("last_click_promo_name", "");
        int id = bookmark.getId();
        ImageView newLabel = bookmarkviewholder.newLabel;
        // the promo tile shows a "new" label until it has been clicked
        if (id == -841 && (StringUtils.isEmpty(lastPromoName) || !lastPromoName.equals(name))) {
            newLabel.setVisibility(0);
            // Any exception in this block hides the label and resets the margin, and then the
            // click will not record the promo name.
            try {
                Drawable drawable = ContextCompat.getDrawable(context, R.drawable.circle_label);
                ContextCompat.getColor(context, R.color.browserPanel);
                String color = promo.getColor();
                int labelColor;
                if (StringUtils.isEmpty(promo.getColor())) {
                    labelColor = StyleManager.getInstance(context).getAccentColor();
                } else {
                    try {
                        // The promo colour is hex without '#', and the prefix supplies the alpha
                        // byte. For example "ff0000" becomes "#87ff0000", a semi-transparent red
                        // that is multiplied into the circle drawable.
                        labelColor = Color.parseColor("#87" + color);
                    } catch (Exception exception) {
                        labelColor = StyleManager.getInstance(context).getAccentColor();
                    }
                }
                drawable.setColorFilter(labelColor, PorterDuff.Mode.MULTIPLY);
                newLabel.setImageDrawable(drawable);
                ((LinearLayout.LayoutParams) title.getLayoutParams()).rightMargin = context.getResources()
                        .getDimensionPixelOffset(R.dimen.Trends_promo_margin);
            } catch (Exception exception) {
                ((LinearLayout.LayoutParams) title.getLayoutParams()).rightMargin = 0;
                newLabel.setVisibility(8);
                showPromoLabel = false;
            }
        } else {
            ((LinearLayout.LayoutParams) title.getLayoutParams()).rightMargin = 0;
            newLabel.setVisibility(8);
            showPromoLabel = false;
        }
        // The listener captures this bind's position and label state, and reads the bookmark again
        // from items at click time.
        itemView.setOnClickListener(new BookmarkClickListener(this, position, voice, showPromoLabel, name));
    }

    /**
     * Every branch stores newPromo and calls addPromo, which inserts the ad tile instead when
     * newPromo is null. The full refresh then rebinds every tile, so each listener gets its
     * current position.
     */
    public final void setPromo(Trend.Promo newPromo) {
        if (promo == null) {
            promo = newPromo;
            if (newPromo != null)
                addPromo(newPromo);
            else
                addAdsBookmark();
        } else if (!promo.equals(newPromo)) {
            promo = newPromo;
            addPromo(newPromo);
        } else {
            promo = newPromo;
            addPromo(newPromo);
        }
        notifyDataSetChanged();
    }

    public final void addPromo(Trend.Promo newPromo) {
        if (newPromo != null) {
            // The +1 skips the slot the voice tile takes at index 0. Example: position 2 gives 3,
            // so with six items the promo goes to index 3, and with three or fewer it is appended.
            // Math.max keeps a zero or negative position from landing at index 0 unless the list
            // is empty.
            int promoPosition = newPromo.getPosition() + 1;
            Bookmark bookmark = new Bookmark(-841, newPromo.getIcon_url(), newPromo.getTitle(), newPromo.getClick_url(), "", false);
            String title = newPromo.getTitle();
            if (!StringUtils.isEmpty(title)) {
                // Drops the first existing tile whose name equals the promo title, so the same
                // entry is not shown twice.
                for (Iterator iterator = items.iterator(); iterator.hasNext(); )
                    if (title.equals(((Bookmark) iterator.next()).getName())) {
                        iterator.remove();
                        break;
                    }

            }
            // Outside compact mode the last tile is dropped so the promo does not lengthen the
            // row, but this never happens when one tile or none remains.
            if (!compactMode && items.size() > 1)
                items.remove(items.size() - 1);
            if (items.size() <= promoPosition)
                items.add(bookmark);
            else
                items.add(Math.max(promoPosition, 1), bookmark);
        } else {
            addAdsBookmark();
        }
    }

    public final void addAdsBookmark() {
        // adsQuicklinksPosition from the app parameters decides where the ad tile goes; -1, or
        // missing parameters, means no ad tile.
        AppInfo appInfo = AppParamsManager.getInstance(context).appInfo;
        AppInfo.SmartSuggest smartSuggest;
        int adsPosition;
        if (appInfo != null && (smartSuggest = appInfo.smartSuggest) != null) {
            adsPosition = smartSuggest.adsQuicklinksPosition;
        } else {
            adsPosition = -1;
        }
        if (adsPosition != -1) {
            Context activityContext = activity;
            SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(
                    activityContext.getApplicationContext());
            Bookmark bookmark;
            try {
                // The ad is stored as JSON under SuggestAdsForBookmarks. Any exception while
                // reading or parsing it simply leaves out the ad tile.
                SuggestItem item = new GsonBuilder().create()
                        .fromJson(PreferenceManager.getDefaultSharedPreferences(activityContext.getApplicationContext())
                                .getString("SuggestAdsForBookmarks", ""), SuggestItem.class);
                String name = item.title;
                String url = item.url;
                String icon = item.icon;
                // An entry missing its title, url or icon is cleared from preferences, while a
                // complete but expired one stays stored and is only skipped. Math.abs lets a saved
                // time in the future count as fresh within the same window.
                if (!StringUtils.isEmpty(name) && !StringUtils.isEmpty(url) && !StringUtils.isEmpty(icon)) {
                    // the saved ad is used for three days
                    if (Math.abs(System.currentTimeMillis() - item.time) < 259200000L) {
                        bookmark = new Bookmark(-831, icon, name, url, "", false);
                    } else {
                        bookmark = null;
                    }
                } else {
                    sharedpreferences.edit().putString("SuggestAdsForBookmarks", "").apply();
                    bookmark = null;
                }
            } catch (Exception exception) {
                bookmark = null;
            }
            if (bookmark != null) {
                // Unlike addPromo there is no +1 here, but the same Math.max guard keeps the ad
                // out of index 0 in a non-empty list.
                if (items.size() <= adsPosition) {
                    items.add(bookmark);
                } else {
                    items.add(Math.max(adsPosition, 1), bookmark);
                }
            }
        }
    }

    public final void setBookmarks(List list) {
        // wasEmpty must be computed before items.clear(), because after it the size is always
        // zero.
        if (items.size() == 0) {
            wasEmpty = true;
        } else {
            wasEmpty = false;
        }
        items.clear();
        Bookmark bookmark;
        String nativeUrl;
        for (Iterator iterator = list.iterator(); iterator.hasNext(); ) {
            bookmark = (Bookmark) iterator.next();
            nativeUrl = bookmark.getNativeUrl();

            // Skips tiles with id -300 and those whose native url is the QR-code or voice scheme.
            // The voice tile is re-added below only when voice search is available, so it never
            // appears twice.
            if (bookmark.getId() != -300 && (StringUtils.isEmpty(nativeUrl) || !"qrcodes://".equals(nativeUrl) && !"voices://".equals(nativeUrl)))
                items.add(bookmark);
        }


        // Sorting happens before the voice tile is inserted, so that tile stays first.
        Collections.sort(items, Bookmark.FavBookmarkComparator);
        if (IntentHelper.isVoiceSearchAvailable(context)) {
            items.add(0, new Bookmark(-543, "ic_microphone_white_36dp.png", context.getString(R.string.VoiceSearchTitle), "voices://", "voices://", true));
        }
        if (!compactMode) {
            // The night-theme flag is re-read on each call, but only outside compact mode, where
            // titles use it.
            whiteText = prefsHelper.isNightTheme();
        }
    }

    /**
     * Integer division drops the remainder. In compact mode a 1080-pixel screen gives 1080 / 4 =
     * 270 per tile, and offset stays 0. Otherwise the BookmarkLineMinus dimension is subtracted
     * before dividing by three. Only the field changes, so tiles need a rebind to pick it up.
     */
    public final void updateItemWidth(FragmentActivity fragmentactivity) {
        int screenWidth;
        int offset = 0;

        screenWidth = AppUtils.getScreenWidth(fragmentactivity);
        if (compactMode) {
            itemWidth = (screenWidth + offset) / 4;
        } else {
            offset = fragmentactivity.getResources().getDimensionPixelOffset(R.dimen.BookmarkLineMinus);
            itemWidth = (screenWidth - offset) / 3;
        }
    }

    public final void setIconBackground(BookmarkViewHolder bookmarkviewholder, int color) {
        Drawable drawable = ContextCompat.getDrawable(context,
                R.drawable.selector_gray_circle);
        // mutate gives this view its own drawable state, so the tint does not spread to other
        // views that load the same selector resource.
        drawable = drawable.mutate();
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        bookmarkviewholder.icon.setBackground(drawable);
    }


    /**
     * Bookmark tiles in display order. BookmarkClickListener indexes into this list by position,
     * so any change must be followed by a notify call before the next click.
     */
    public final ArrayList items;
    public final Context context;
    public final ActivityWithSuggest activity;
    public final SharedPreferences preferences;
    public final AppSettings prefsHelper;
    public final FaviconLoader iconLoader;
    public final boolean compactMode;
    public int itemWidth;
    /**
     * True when the list was empty before the latest setBookmarks call.
     */
    public boolean wasEmpty;
    /**
     * Set in the constructor and read by BookmarkIconTarget.
     */
    public int margin;
    public boolean whiteText;
    /**
     * Current promo from the trend or from setPromo; null lets the ad tile be used instead.
     */
    public Trend.Promo promo;
    public String voiceColor;
}
