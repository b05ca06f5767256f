/*
 * Supplies one icon view for each search engine in a list or grid, resolving each engine's icon by
 * drawable name at run time.
 */
package app.suggest;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

import fenromex.msearch.R;
import fenromex.msearch.data.item.SearchEngine;

public final class SearchEngineIconAdapter extends BaseAdapter {
    public final ArrayList engines;
    public final Context appContext;
    public final LayoutInflater inflater;

    @Override
    public int getCount() {
        return this.engines.size();
    }

    @Override
    public Object getItem(int position) {
        return this.engines.get(position);
    }

    @Override
    public long getItemId(int position) {
        return (long)position;
    }

    @Override
    public final android.view.View getView(int position, View view, ViewGroup parent) {
        // A recycled view is reused as is; a new one comes from s_engine_item, whose root must be
        // an ImageView for this cast.
        ImageView recycled = (ImageView)view;
        ImageView imageView = recycled;
        if (recycled == null) {
            View inflated = this.inflater.inflate(R.layout.s_engine_item, parent, false);
            imageView = (ImageView)inflated;
        }

        Resources resources = this.appContext.getResources();
        String iconName = ((SearchEngine)this.engines.get(position)).getRealIconAddress();
        // getIdentifier returns 0 when no drawable in this package has that name.
        imageView.setImageResource(resources.getIdentifier(iconName, "drawable", this.appContext.getPackageName()));
        return (View)imageView;
    }

    public SearchEngineIconAdapter(Activity context, ArrayList engineList) {
        // The list is copied, so later changes to the caller's list do not show here.
        this.engines = new ArrayList(engineList);
        Context applicationContext = context.getApplicationContext();
        this.appContext = applicationContext;
        // "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE.
        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService("layout_inflater");
        this.inflater = layoutInflater;
    }
}
