/*
 * Holds the clear button found by id in an inflated RecyclerView row, for the adapter that binds
 * that row.
 */
package fenromex.msearch.ui.fragments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import fenromex.msearch.R;

public final class ClearButtonHolder extends RecyclerView.ViewHolder {
    public final View clearButton;

    public ClearButtonHolder(View v) {
        super(v);
        clearButton = v.findViewById(R.id.btnClear);
    }
}
