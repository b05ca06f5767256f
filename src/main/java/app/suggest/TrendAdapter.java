/*
 * Builds and shows the tag list of the suggest screen in a RecyclerView. loadTags() puts every
 * SearchHistory query first as a history tag, inserts up to tag_rows trend tags not already listed
 * at tags_offset, and may put a clipboard tag at the top. Three view types follow from the list
 * size: tag rows (1), a clear-history row (2) appended only when there are more than 8 tags, and a
 * single placeholder row (3) when there are none. reload() rebuilds the list from TrendCache and
 * refreshes the whole view.
 */
package app.suggest;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import app.handlers.TrendHistoryClearListener;
import app.handlers.UiRunnable;
import app.history.SearchRepository;
import app.ui.MultiAdapter;
import androidx.core.content.ContextCompat;
import fenromex.msearch.R;
import fenromex.msearch.data.item.rest.Trend;
import fenromex.msearch.ui.activity.ActivityWithSuggest;
import fenromex.msearch.util.helpers.HelperDispatcher;
import fenromex.msearch.util.helpers.SearchHistory;
import fenromex.msearch.util.helpers.StringUtils;
import fenromex.msearch.util.helpers.TrendCache;
import fenromex.msearch.util.helpers.WebProfileManager;

public final class TrendAdapter extends RecyclerView.Adapter {
    public final ActivityWithSuggest activity;
    public final Context appContext;
    /**
     * Source of the clipboard text read in loadTags().
     */
    public final MultiAdapter bufferStore;
    public final SearchHistory settings;
    public final TrendCache preferences;
    public final WebProfileManager privacyHelper;
    public final ArrayList tags = new ArrayList();
    public final ArrayList<Trend.Tag> historyTags = new ArrayList<>();
    /**
     * Query replacements copied from the Trend on each loadTags() that is not in private mode.
     */
    public final ArrayList queryReplacements = new ArrayList();

    public TrendAdapter(Trend trend, ActivityWithSuggest activityWithSuggest) {
        this.activity = activityWithSuggest;
        this.appContext = activityWithSuggest.getApplicationContext();
        this.settings = SearchHistory.getInstance(this.appContext);
        this.preferences = TrendCache.getInstance(this.appContext);
        this.privacyHelper = WebProfileManager.getInstance(this.appContext);
        this.bufferStore = new MultiAdapter(this.appContext);
        loadTags(trend);
    }

    /**
     * Examples: 0 tags gives 1 (the placeholder), 5 tags give 5, 10 tags give 11 because the
     * clear-history row sits at index 10.
     */
    @Override
    public final int getItemCount() {
        if (this.tags.size() == 0) {
            return 1;
        }
        if (this.tags.size() > 8) {
            return this.tags.size() + 1;
        }
        return this.tags.size();
    }

    @Override
    public final int getItemViewType(int i) {
        if (this.tags.size() == 0) {
            return 3;
        }
        // With 10 tags, positions 0 to 9 are type 1 and position 10 is type 2; with 8 or fewer
        // there is no type 2.
        return (this.tags.size() <= 8 || i != this.tags.size()) ? 1 : 2;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder class follows from the view type chosen in onCreateViewHolder: 1 makes a
        // HistoryItemHolder, 2 a PlainViewHolder, 3 a HistoryViewHolder.
        boolean isTagHolder = holder instanceof HistoryItemHolder;
        ActivityWithSuggest activity = this.activity;
        if (isTagHolder) {
            HistoryItemHolder itemHolder = (HistoryItemHolder) holder;
            ArrayList tags = this.tags;
            Trend.Tag tag = (Trend.Tag) tags.get(position);
            String text = tag.getText();
            Context appContext = this.appContext;
            // Text of a saved page is not written directly; it goes with a UiRunnable bound to
            // this holder to SearchRepository.openSavedPage.
            boolean savedPage = HelperDispatcher.getInstance(appContext).isSavedPage(text);
            TextView title = itemHolder.title;
            if (savedPage) {
                SearchRepository.getInstance(appContext);
                UiRunnable uiRunnable = new UiRunnable(3, this, itemHolder);
                SearchRepository.openSavedPage(activity, uiRunnable, text);
            } else {
                title.setText(text);
            }
            String tcolor = tag.getTcolor();
            int textColor;
            if (StringUtils.isEmpty(tcolor)) {
                title.setTextColor(ContextCompat.getColor(activity, R.color.font_main));
                // -1 stands for no custom color here; later it skips the icon tint.
                textColor = -1;
            } else {
                try {
                    // tcolor is hex without '#', e.g. "FF0000" becomes "#FF0000"; a value that
                    // fails to parse falls back to the default font color.
                    textColor = Color.parseColor("#" + tcolor);
                    title.setTextColor(textColor);
                } catch (Exception e) {
                    title.setTextColor(ContextCompat.getColor(activity, R.color.font_main));
                    textColor = -1;
                }
            }
            // 1 is Typeface.BOLD, 0 is Typeface.NORMAL.
            title.setTypeface(null, tag.isBold() ? 1 : 0);
            String bgcolor = tag.getBgcolor();
            View root = itemHolder.root;
            if (StringUtils.isEmpty(bgcolor)) {
                root.setBackgroundResource(R.drawable.selector_white_grey);
            } else {
                try {
                    // mutate() gives this row its own drawable copy, so the MULTIPLY color filter
                    // does not tint other views that share the selector.
                    Drawable background = ContextCompat.getDrawable(activity, R.drawable.selector_white_grey).mutate();
                    background.setColorFilter(Color.parseColor("#" + bgcolor), PorterDuff.Mode.MULTIPLY);
                    root.setBackground(background);
                } catch (Exception e) {
                    root.setBackgroundResource(R.drawable.selector_white_grey);
                }
            }
            root.setOnClickListener(new TagClickListener(this, text, tag, position));
            ImageView icon = itemHolder.icon;
            if (savedPage) {
                icon.setImageResource(R.drawable.offline_empty_icon);
            } else {
                Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.trends_flash);
                // Icon types: 0 search, 2 fire, 3 history, 4 buffer or search depending on
                // StringUtils.showsBufferIcon; any other value keeps trends_flash.
                int iconType = tag.getIconType();
                if (iconType == 0) {
                    drawable = ContextCompat.getDrawable(activity, R.drawable.trend_search);
                } else if (iconType == 2) {
                    drawable = ContextCompat.getDrawable(activity, R.drawable.trend_fire);
                } else if (iconType == 3) {
                    drawable = ContextCompat.getDrawable(activity, R.drawable.ic_history);
                } else if (iconType == 4) {
                    drawable = ContextCompat.getDrawable(activity, StringUtils.showsBufferIcon(tag.getText()) ? R.drawable.ic_trend_buffer : R.drawable.trend_search);
                }
                // The icon is tinted with the tag's text color only when one was parsed and the
                // tag is not a no-net tag.
                if (textColor != -1 && !tag.isNoNetTag()) {
                    drawable = drawable.mutate();
                    drawable.setColorFilter(textColor, PorterDuff.Mode.SRC_ATOP);
                }
                icon.setImageDrawable(drawable);
            }
            // The last row keeps its divider only when no "clear history" row follows
            int dividerVisibility = position >= tags.size() - 1 && (position != tags.size() - 1 || tags.size() > 8) ? 8 : 0;
            // 8 is View.GONE and 0 View.VISIBLE: with 5 tags row 4 keeps its divider; with 10 tags
            // row 9 loses it because the clear row follows at index 10.
            itemHolder.divider.setVisibility(dividerVisibility);
            itemHolder.setQueryButton.setOnClickListener(new TrendTagClickListener(this, tag));
        } else if (holder instanceof HistoryViewHolder) {
            HistoryViewHolder emptyHolder = (HistoryViewHolder) holder;
            Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.history_recent);
            // loadTags() returns early in private mode, so the list is empty and this placeholder
            // is the only row, showing the incognito icon and private-mode message.
            boolean privateMode = this.privacyHelper.privateMode;
            TextView message = emptyHolder.title;
            if (privateMode) {
                drawable = ContextCompat.getDrawable(activity, R.drawable.incognito_icon_history);
                message.setText(R.string.SVSearchPrivateMode);
            } else {
                message.setText(R.string.SVEmptyHistoryTableMessage);
            }
            emptyHolder.icon.setImageDrawable(drawable);
        } else if (holder instanceof PlainViewHolder) {
            PlainViewHolder clearHolder = (PlainViewHolder) holder;
            TrendHistoryClearListener clearListener = new TrendHistoryClearListener(this);
            // The clear-history row gets a new TrendHistoryClearListener bound to this adapter on
            // each bind.
            clearHolder.view.setOnClickListener(clearListener);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup recyclerView, int i) {
        if (i == 1) {
            return new HistoryItemHolder(LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.history_item, recyclerView, false));
        }
        if (i == 2) {
            return new PlainViewHolder(LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.clear_history, recyclerView, false));
        }
        if (i == 3) {
            return new HistoryViewHolder(this, LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.empty_history_trend, recyclerView, false));
        }
        // Only view types 1 to 3 from getItemViewType are valid here.
        throw new IllegalStateException("Не найден холдер для тренда");
    }

    /**
     * Appends to tags and historyTags without clearing them, so reload() clears both first. In
     * private mode nothing is loaded and the list stays empty.
     */
    public final void loadTags(Trend trend) {
        boolean found;
        if (this.privacyHelper.privateMode) {
            return;
        }
        ArrayList<Trend.Tag> arrayList = this.historyTags;
        // historyTags receives the Trend's tags; the history entries below go straight into tags
        // in SearchHistory's order.
        arrayList.addAll(trend.getTags());
        Iterator it = ((List) this.settings.items).iterator();
        while (it.hasNext()) {
            this.tags.add(Trend.Tag.createHistoryTag((String) it.next()));
        }
        if (trend.isMixTag()) {
            // Shuffling before selection makes the first tag_rows picks a random subset of the
            // trend tags.
            Collections.shuffle(arrayList);
        }
        ArrayList newTags = new ArrayList();
        int tagRows = trend.getTag_rows();
        // Picks trend tags with non-empty text not matching any tag already listed, stopping at
        // tagRows; e.g. tagRows 3, history ["a"], trend ["a","b","","c","d"] gives ["b","c","d"].
        // tagRows of 0 or less adds none.
        if (tagRows > 0) {
            Iterator<Trend.Tag> tagIterator = arrayList.iterator();
            while (true) {
                if (tagIterator.hasNext()) {
                    Trend.Tag tag = tagIterator.next();
                    String text = tag.getText();
                    if (!StringUtils.isEmpty(text)) {
                        Iterator existingIterator = this.tags.iterator();
                        while (true) {
                            if (existingIterator.hasNext()) {
                                if (text.equals(((Trend.Tag) existingIterator.next()).getText())) {
                                    found = true;
                                    break;
                                }
                            } else {
                                found = false;
                                break;
                            }
                        }
                        if (!found) {
                            newTags.add(tag);
                        }
                    }
                    if (newTags.size() == tagRows) {
                        break;
                    }
                } else {
                    break;
                }
            }
        }
        // The offset is clamped to the list size: with 2 history tags, offset 5 inserts at 2
        // (after them) and offset 0 puts trend tags before history.
        this.tags.addAll(Math.min(trend.getTags_offset(), this.tags.size()), newTags);
        // The clipboard becomes a tag at index 0 only when its normalized text is non-empty,
        // differs from the stored "last_removed_buffer_tag", matches no listed tag and has fewer
        // than 4 spaces.
        String clipText = StringUtils.normalize(this.bufferStore.getClipboardText(false));
        if (!StringUtils.isEmpty(clipText)
                && !clipText.equals(this.preferences.prefs.getString("last_removed_buffer_tag", ""))) {
            boolean present = false;
            Iterator bufferIterator = this.tags.iterator();
            while (bufferIterator.hasNext()) {
                if (clipText.equals(((Trend.Tag) bufferIterator.next()).getText())) {
                    present = true;
                    break;
                }
            }
            if (!present) {
                int spaces = 0;
                if (!StringUtils.isEmpty(clipText)) {
                    for (int index = 0; index < clipText.length(); index++) {
                        if (clipText.charAt(index) == ' ') {
                            spaces++;
                        }
                    }
                }
                // e.g. "cheap flights to rome" has 3 spaces and is added; "a b c d e" has 4 and is
                // not.
                if (spaces < 4) {
                    this.tags.add(0, Trend.Tag.createBufferTag(clipText));
                }
            }
        }
        this.queryReplacements.clear();
        // Cleared first, so the list holds only the latest Trend's replacements.
        this.queryReplacements.addAll(trend.getQuaryReplace());
    }

    public final void reload() {
        this.historyTags.clear();
        this.tags.clear();
        // Uses the Trend cached in TrendCache, not the one passed to the constructor.
        loadTags(this.preferences.getTrend(this.appContext));
        notifyDataSetChanged();
    }
}
