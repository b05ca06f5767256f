/*
 * Holds a list row whose only looked-up child is the ImageView with id ivColor, found once in the
 * constructor so binds need not search for it again.
 */
package app.handlers;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import fenromex.msearch.R;

public final class ColorViewHolder extends RecyclerView.ViewHolder {
    public final ImageView colorView;

    public ColorViewHolder(View view) {
        super(view);
        this.colorView = (ImageView) view.findViewById(R.id.ivColor);
    }
}
