/*
 * Lists search engines for editing. Each engine gets a toggle that hides or shows it, and engines
 * with no search url get a plain inactive row. Every call to notifyDataSetChanged re-sorts the
 * list and moves the pinned engine to just before the first hidden one.
 */
package app.suggest;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.handlers.EngineHideClickListener;
import lists.BaseItemListAdapter;
import fenromex.msearch.R;
import fenromex.msearch.data.item.SearchEngine;

public final class SearchEngineListAdapter extends BaseItemListAdapter {
    public final LayoutInflater inflater;
    public final SearchEngine pinnedEngine;

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the engine's hashCode rather than its position, so an engine keeps its id
        // after the list is re-sorted.
        return (long)getItem(position).hashCode();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final SearchEngine engine = (SearchEngine)this.items.get(position);
        View view;
        // The "empty_search_url" value marks an inactive engine, which gets the not_active_engine
        // layout with no title or listener. A fresh row is inflated on every call, and convertView
        // is not reused.
        boolean unpin = engine.getSearchUrl().equals("empty_search_url");
        if (!unpin) {
            view = this.inflater.inflate(R.layout.seach_engine_item_change, parent, false);
        } else {
            view = this.inflater.inflate(R.layout.not_active_engine, parent, false);
            unpin = true;
        }

        if (!unpin) {
            final TextView titleView = (TextView)view.findViewById(R.id.tvSiteTitle);
            ImageView deleteButton = (ImageView)view.findViewById(R.id.ivDel);
            if (engine.isHidden()) {
                deleteButton.setImageResource(R.drawable.ic_move_add);
            } else {
                deleteButton.setImageResource(R.drawable.ic_move_del);
            }

            deleteButton.setOnClickListener(new EngineHideClickListener(3,this,engine));
            titleView.setText(engine.getShortName());
        }

        return view;
    }
    public SearchEngineListAdapter(Activity context, ArrayList engineList, SearchEngine pinnedEngine) {
        super(engineList);
        this.items = engineList;
        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService("layout_inflater");
        this.inflater = layoutInflater;
        this.pinnedEngine = pinnedEngine;
    }

    // keeps the pinned engine right before the first hidden one
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Collections.sort needs the engines to be Comparable with each other.
        Collections.sort(this.items);
        List engines = this.items;
        SearchEngine pinned = this.pinnedEngine;
        // Example: sorted [A, P, B, H1, H2] with P pinned and H1, H2 hidden. Removing P gives [A,
        // B, H1, H2]; the first hidden index is 2, and P goes back there, giving [A, B, P, H1,
        // H2]. If no engine is hidden, P stays out of the list.
        engines.remove(pinned);
        int size = engines.size();
        int i = 0;

        int hiddenIndex;
        while(true) {
            if (i >= size) {
                hiddenIndex = -1;
                break;
            }

            if (((SearchEngine)engines.get(i)).isHidden()) {
                hiddenIndex = i;
                break;
            }

            ++i;
        }

        if (hiddenIndex != -1) {
            this.items.add(hiddenIndex, pinned);
        }
        // The list is told again, so it lays out the count and order left here.
        super.notifyDataSetChanged();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
