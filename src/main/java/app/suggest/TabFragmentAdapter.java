package app.suggest;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

/**
 * Pager adapter over the browser's tab fragments (fragments, which the browser edits). Pages are
 * added and removed through one lazily created transaction that finishUpdate commits.
 */
public final class TabFragmentAdapter extends PagerAdapter {
    public final FragmentManager fragmentManager;
    /**
     * Shared by destroyItem() and instantiateItem() until finishUpdate() commits it and resets it
     * to null.
     */
    public FragmentTransaction curTransaction = null;
    public final ArrayList fragments;
    /**
     * Caches fragments by position and is padded with nulls, so a slot may be null even when the
     * index is in range.
     */
    public final ArrayList pages = new ArrayList();
    public Fragment currentPrimaryItem = null;

    public TabFragmentAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        ArrayList arrayList = new ArrayList();
        this.fragments = arrayList;
    }

    @Override
    public final void destroyItem(ViewGroup viewGroup, int i, Object obj) {
        Fragment fragment = (Fragment) obj;
        if (this.curTransaction == null) {
            this.curTransaction = this.fragmentManager.beginTransaction();
        }
        // Any exception from the removal is swallowed, so an out-of-range index leaves the
        // transaction unchanged.
        try {
            // A page scrolled out of the offscreen window keeps its slot, so later pages stay at
            // their positions. A closed tab's slot is removed, as its successors shift down.
            if (this.fragments.contains(fragment)) {
                this.pages.set(i, null);
            } else {
                this.pages.remove(i);
            }
            this.curTransaction.remove(fragment);
        } catch (Exception unused) {
        }
    }

    @Override
    public final void finishUpdate(ViewGroup viewGroup) {
        FragmentTransaction transaction = this.curTransaction;
        if (transaction != null) {
            // After the commit, pending fragment operations are executed right away. The next
            // destroyItem() or instantiateItem() then starts a new transaction.
            transaction.commitAllowingStateLoss();
            this.curTransaction = null;
            this.fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public final int getCount() {
        return this.fragments.size();
    }

    @Override
    public final int getItemPosition(Object obj) {
        int indexOf = this.fragments.indexOf(obj);
        if (indexOf == -1) {
            // Objects no longer in fragments report POSITION_NONE (-2) instead of an index.
            return POSITION_NONE;
        }
        return indexOf;
    }

    @Override
    public final Object instantiateItem(ViewGroup viewGroup, int i) {
        Fragment fragment;
        ArrayList arrayList = this.pages;
        // A cached fragment is returned as is, without being added again.
        if (arrayList.size() > i && (fragment = (Fragment) arrayList.get(i)) != null) {
            return fragment;
        }
        if (this.curTransaction == null) {
            this.curTransaction = this.fragmentManager.beginTransaction();
        }
        Fragment item = (Fragment) this.fragments.get(i);
        // Pads with nulls so set(i) below cannot go out of range.
        while (arrayList.size() <= i) {
            arrayList.add(null);
        }
        // Every newly added fragment gets setMenuVisibility(false); only setPrimaryItem() passes
        // true.
        item.setMenuVisibility(false);
        arrayList.set(i, item);
        this.curTransaction.add(viewGroup.getId(), item, null);
        return item;
    }

    @Override
    public final boolean isViewFromObject(View view, Object obj) {
        return ((Fragment) obj).getView() == view;
    }

    @Override
    public final void restoreState(Parcelable parcelable, ClassLoader classLoader) {
    }

    @Override
    public final Parcelable saveState() {
        return null;
    }

    /**
     * Moves the menu visibility to the new primary item and clears it on the previous one. Repeat
     * calls with the same fragment do nothing.
     */
    @Override
    public final void setPrimaryItem(ViewGroup viewGroup, int position, Object obj) {
        Fragment fragment = (Fragment) obj;
        Fragment previous = this.currentPrimaryItem;
        if (fragment != previous) {
            if (previous != null) {
                previous.setMenuVisibility(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
            }
            this.currentPrimaryItem = fragment;
        }
    }

    @Override
    public final void startUpdate(ViewGroup viewGroup) {
    }
}
