package app.suggest;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.m0_2;
import androidx.fragment.app.n0_2;

import java.util.ArrayList;

/**
 * Pager adapter over a fixed list of fragments. Pages are added and detached through one lazily
 * created transaction that b() commits.
 */
public final class TabFragmentAdapter extends q1.a_2 {
    public final m0_2 fragmentManager;
    /**
     * Shared by a() and e() until b() commits it and resets it to null.
     */
    public androidx.fragment.app.a_2 curTransaction = null;
    public final ArrayList items;
    /**
     * Caches fragments by position and is padded with nulls, so a slot may be null even when the
     * index is in range.
     */
    public final ArrayList fragments = new ArrayList();
    public androidx.fragment.app.t_2 currentPrimaryItem = null;

    public TabFragmentAdapter(n0_2 fragmentManager) {
        this.fragmentManager = fragmentManager;
        ArrayList arrayList = new ArrayList();
        this.items = arrayList;
    }

    @Override // q1.a_2
    public final void a(ViewGroup viewGroup, int i, Object obj) {
        androidx.fragment.app.t_2 fragment = (androidx.fragment.app.t_2) obj;
        if (this.curTransaction == null) {
            this.curTransaction = new androidx.fragment.app.a_2(this.fragmentManager);
        }
        // Any exception from the removal or the detach is swallowed, so an out-of-range index
        // leaves the transaction unchanged.
        try {
            this.fragments.remove(i);
            this.curTransaction.j(fragment);
        } catch (Exception unused) {
        }
    }

    @Override // q1.a_2
    public final void b() {
        androidx.fragment.app.a_2 transaction = this.curTransaction;
        if (transaction != null) {
            // After the commit, pending fragment operations are executed right away. The next a()
            // or e() then starts a new transaction.
            transaction.d(true);
            this.curTransaction = null;
            m0_2 fragmentManager = this.fragmentManager;
            fragmentManager.x(true);
            fragmentManager.E();
        }
    }

    @Override // q1.a_2
    public final int c() {
        return this.items.size();
    }

    @Override // q1.a_2
    public final int d(Object obj) {
        int indexOf = this.items.indexOf(obj);
        if (indexOf == -1) {
            // Objects no longer in items report -2 instead of an index.
            return -2;
        }
        return indexOf;
    }

    @Override // q1.a_2
    public final Object e(ViewGroup viewGroup, int i) {
        androidx.fragment.app.t_2 fragment;
        ArrayList arrayList = this.fragments;
        // A cached fragment is returned as is, without being added again.
        if (arrayList.size() > i && (fragment = (androidx.fragment.app.t_2) arrayList.get(i)) != null) {
            return fragment;
        }
        if (this.curTransaction == null) {
            this.curTransaction = new androidx.fragment.app.a_2(this.fragmentManager);
        }
        androidx.fragment.app.t_2 item = (androidx.fragment.app.t_2) this.items.get(i);
        // Pads with nulls so set(i) below cannot go out of range.
        while (arrayList.size() <= i) {
            arrayList.add(null);
        }
        // Every newly added fragment gets b0(false); only j() passes true.
        item.b0(false);
        arrayList.set(i, item);
        this.curTransaction.e(viewGroup.getId(), item, null, 1);
        return item;
    }

    @Override // q1.a_2
    public final boolean f(View view, Object obj) {
        return ((androidx.fragment.app.t_2) obj).F == view;
    }

    @Override // q1.a_2
    public final void h(Parcelable parcelable, ClassLoader classLoader) {
    }

    @Override // q1.a_2
    public final Parcelable i() {
        return null;
    }

    /**
     * Moves the b0(true) flag to the new primary item and clears it on the previous one. Repeat
     * calls with the same fragment do nothing.
     */
    @Override // q1.a_2
    public final void j(Object obj) {
        androidx.fragment.app.t_2 fragment = (androidx.fragment.app.t_2) obj;
        androidx.fragment.app.t_2 previous = this.currentPrimaryItem;
        if (fragment != previous) {
            if (previous != null) {
                previous.b0(false);
            }
            if (fragment != null) {
                fragment.b0(true);
            }
            this.currentPrimaryItem = fragment;
        }
    }

    @Override // q1.a_2
    public final void l(ViewGroup viewGroup) {
    }
}
