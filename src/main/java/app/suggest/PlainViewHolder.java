/*
 * Wraps any item view in a holder that keeps a reference to it and adds nothing else.
 */
package app.suggest;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class PlainViewHolder extends RecyclerView.ViewHolder {
    public PlainViewHolder(View itemview) {
        super(itemview);
        view = itemview;
    }

    public final View view;
}
