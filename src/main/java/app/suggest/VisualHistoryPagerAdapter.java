/*
 * Pages through the visual history items from VisualHistory.getVisibleItems(), read once in the
 * constructor. getItem() builds a new VisualHistoryFragment2 per page with the item and its
 * position as arguments, while FragmentStatePagerAdapter handles fragment state.
 * fragmentsByPosition maps positions to live fragments: instantiateItem() adds and destroyItem()
 * removes an entry. getItemPosition() returning -2 (POSITION_NONE) makes the pager recreate every
 * page on notifyDataSetChanged.
 */
package app.suggest;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

import fenromex.msearch.data.item.VisualHistoryItem;
import fenromex.msearch.ui.fragments.VisualHistoryFragment2;
import fenromex.msearch.util.helpers.VisualHistory;

public final class VisualHistoryPagerAdapter extends FragmentStatePagerAdapter {
    public ArrayList items;
    public final SparseArray fragmentsByPosition;

    public VisualHistoryPagerAdapter(Context context, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.items = new ArrayList();
        this.fragmentsByPosition = new SparseArray();
        this.items = VisualHistory.getInstance(context).getVisibleItems();
    }

    @Override
    public final void destroyItem(ViewGroup viewGroup, int i, Object obj) {
        // Removed before the superclass tears the fragment down, so the map holds only pages the
        // pager still has.
        this.fragmentsByPosition.remove(i);
        super.destroyItem(viewGroup, i, obj);
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final int getItemPosition(Object obj) {
        return -2;
    }

    @Override
    public final Object instantiateItem(ViewGroup viewGroup, int i) {
        VisualHistoryFragment2 visualHistoryFragment = (VisualHistoryFragment2) super.instantiateItem(viewGroup, i);
        // Stores whatever the superclass returns, which may be an existing fragment rather than
        // one from getItem().
        this.fragmentsByPosition.put(i, visualHistoryFragment);
        return visualHistoryFragment;
    }

    @Override
    public final Fragment getItem(int i) {
        VisualHistoryItem visualHistoryItem = (VisualHistoryItem) this.items.get(i);
        VisualHistoryFragment2 visualHistoryFragment = new VisualHistoryFragment2();
        Bundle bundle = new Bundle();
        bundle.putParcelable("arg_visual_history_item", visualHistoryItem);
        // The fragment reads its item and page index from these argument keys.
        bundle.putInt("arg_position", i);
        visualHistoryFragment.setArguments(bundle);
        return visualHistoryFragment;
    }
}
