/*
 * ListView adapter that turns the given list of history query strings into R.layout.history_item
 * rows, reusing a recycled row view when one is passed in. Mode 1 or 2 switches the row to white
 * icons and the alpha divider color; any other mode uses the regular ones. The title is not set
 * here directly: the query and a UiRunnable bound to the title view go to
 * SearchRepository.openSavedPage. Each row gets a set-query click listener carrying its position
 * and a HistoryDeleteListener that edits SearchHistory and then refreshes this adapter.
 */
package app.suggest;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.List;

import app.handlers.UiRunnable;
import app.history.SearchRepository;
import androidx.core.content.ContextCompat;
import fenromex.msearch.R;
import fenromex.msearch.ui.fragments.HistoryFragment;
import fenromex.msearch.ui.fragments.PositionClickListener;
import fenromex.msearch.util.helpers.SearchHistory;

public final class HistoryAdapter extends BaseAdapter {
    public static final int DEFAULT_MODE = 0;
    public final Activity activity;
    public final Context appContext;
    public final EditText cacheSearchItem;
    public final LayoutInflater inflater;
    public final List items;
    public final SearchHistory settings;
    public int mode = DEFAULT_MODE;
    public final HistoryFragment fragment;

    public HistoryAdapter(FragmentActivity fragmentActivity, List list, EditText editText, HistoryFragment historyFragment, int mode) {
        this.mode = mode;
        this.activity = fragmentActivity;
        this.appContext = fragmentActivity.getApplicationContext();
        this.items = list;
        this.cacheSearchItem = editText;
        // "layout_inflater" is the Context.LAYOUT_INFLATER_SERVICE name, so this returns the
        // activity's LayoutInflater.
        this.inflater = (LayoutInflater) fragmentActivity.getSystemService("layout_inflater");
        this.settings = SearchHistory.getInstance(this.appContext);
        this.fragment = historyFragment;
    }

    @Override // android.widget.Adapter
    public final int getCount() {
        return this.items.size();
    }

    @Override // android.widget.Adapter
    public final Object getItem(int i) {
        return this.items.get(i);
    }

    @Override // android.widget.Adapter
    public final long getItemId(int i) {
        // Row ids are just positions, so they change when rows above are removed.
        return i;
    }

    @Override // android.widget.Adapter
    public final View getView(int i, View view, ViewGroup viewGroup) {
        // Inflate only when ListView has no recycled row; a recycled row keeps its old views, so
        // every view below is reset on each call.
        if (view == null) {
            view = this.inflater.inflate(R.layout.history_item, viewGroup, false);
        }
        int noFlag = HistoryFragment.NO_FLAG;
        int mode = this.mode;
        boolean whiteIcons = mode == 1 || mode == 2;
        TextView textView = (TextView) view.findViewById(R.id.tvHistoryName);
        View divider = view.findViewById(R.id.historyDivider);
        // Only the last row hides its divider: with 3 items, rows 0 and 1 show it (0 is
        // View.VISIBLE) and row 2 hides it (8 is View.GONE).
        divider.setVisibility(i < this.items.size() - 1 ? 0 : 8);
        int dividerColor = whiteIcons ? R.color.searchPanelDividerAlpha : R.color.searchPanelDivider;
        Activity activity = this.activity;
        divider.setBackgroundColor(ContextCompat.getColor(activity, dividerColor));
        String str = (String) getItem(i);
        SearchRepository.getInstance(this.appContext);
        UiRunnable uiRunnable = new UiRunnable(2, this, textView);
        SearchRepository.openSavedPage(activity, uiRunnable, str);
        ImageView imageView = (ImageView) view.findViewById(R.id.ivHistory);
        imageView.setImageResource(whiteIcons ? R.drawable.ic_history_white : R.drawable.ic_history);
        ImageView setQueryIcon = (ImageView) view.findViewById(R.id.imgViewSetQuery);
        setQueryIcon.setImageResource(whiteIcons ? R.drawable.up_arrow_white : R.drawable.up_arrow);
        ImageView setQueryButton = (ImageView) view.findViewById(R.id.imgViewSetQuery);
        setQueryButton.setOnClickListener(new PositionClickListener(i, 1, this));
        TextView deleteButton = (TextView) view.findViewById(R.id.btnDelete);
        // A new listener is made on every getView call, so after notifyDataSetChanged rebinds the
        // rows, each delete button carries its current position.
        deleteButton.setOnClickListener(new HistoryDeleteListener(this, i, deleteButton, setQueryButton));
        return view;
    }
}
