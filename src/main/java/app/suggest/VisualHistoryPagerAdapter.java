package app.suggest;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.m0_2;
import androidx.fragment.app.t0_2;

import java.util.ArrayList;

import fenromex.msearch.data.item.VisualHistoryItem;
import fenromex.msearch.ui.fragments.VisualHistoryFragment2;
import fenromex.msearch.util.helpers.VisualHistory;

/**
 * Pager over visual history items taken at construction. fragmentsByPosition holds only the pages
 * that currently exist.
 */
public final class VisualHistoryPagerAdapter extends t0_2 {
    public ArrayList items;
    public final SparseArray fragmentsByPosition;

    public VisualHistoryPagerAdapter(Context context, m0_2 fragmentManager) {
        super(fragmentManager);
        this.items = new ArrayList();
        this.fragmentsByPosition = new SparseArray();
        this.items = VisualHistory.getInstance(context).getVisibleItems();
    }

    @Override // androidx.fragment.app.t0_2, q1.a_2
    public final void a(ViewGroup viewGroup, int i, Object obj) {
        // Removed before the base class destroys the page, so the map never points to a destroyed
        // fragment.
        this.fragmentsByPosition.remove(i);
        super.a(viewGroup, i, obj);
    }

    @Override // q1.a_2
    public final int c() {
        return this.items.size();
    }

    @Override // q1.a_2
    public final int d(Object obj) {
        // Always -2, the value TabFragmentAdapter returns for items it no longer holds, so every
        // page is treated as changed.
        return -2;
    }

    @Override // androidx.fragment.app.t0_2, q1.a_2
    public final Object e(ViewGroup viewGroup, int i) {
        VisualHistoryFragment2 visualHistoryFragment = (VisualHistoryFragment2) super.e(viewGroup, i);
        this.fragmentsByPosition.put(i, visualHistoryFragment);
        return visualHistoryFragment;
    }

    @Override // androidx.fragment.app.t0_2
    public final androidx.fragment.app.t_2 m(int i) {
        // Each fragment receives its item and its position as arguments.
        VisualHistoryItem visualHistoryItem = (VisualHistoryItem) this.items.get(i);
        VisualHistoryFragment2 visualHistoryFragment = new VisualHistoryFragment2();
        Bundle bundle = new Bundle();
        bundle.putParcelable("arg_visual_history_item", visualHistoryItem);
        bundle.putInt("arg_position", i);
        visualHistoryFragment.a0(bundle);
        return visualHistoryFragment;
    }
}
