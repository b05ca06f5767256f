/*
 * Makes one EngineFragment per pager position and passes the engine for that position in its
 * arguments.
 */
package app.suggest;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

import fenromex.msearch.ui.fragments.EngineFragment;

public final class SearchEnginePagerAdapter extends FragmentStatePagerAdapter {
    public final List engines;

    // repeats the engines so the pager can be swiped around
    @Override
    public int getCount() {
        List list = this.engines;
        // Example: 3 engines give 60 pages. An empty list gives 0 pages, so getItem, which takes
        // the position modulo the size, is never called.
        return list.size() * 20;
    }

    @Override
    public int getItemPosition(Object object) {
        // -2 is POSITION_NONE, so every page is rebuilt after notifyDataSetChanged.
        return -2;
    }

    @Override
    public Fragment getItem(int position) {
        EngineFragment fragment = new EngineFragment();
        Bundle args = new Bundle();
        List list = this.engines;
        int index = position % list.size();
        args.putParcelable("arg_search_engine_name", ((Parcelable)list.get(index)));
        fragment.setArguments(args);
        return fragment;
    }

    public SearchEnginePagerAdapter(FragmentManager fm, ArrayList engineList) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        // Keeps the caller's list itself, not a copy.
        this.engines = (List)engineList;
    }
}
