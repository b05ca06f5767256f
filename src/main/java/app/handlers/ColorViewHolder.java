package app.handlers;

import android.view.View;
import android.widget.ImageView;

import fenromex.msearch.R;

/**
 * Row holder for a colour swatch, the image R.id.ivColor.
 */
public final class ColorViewHolder extends androidx.recyclerview.widget.m1_2 {
    public final ImageView colorView;

    public ColorViewHolder(View view) {
        super(view);
        this.colorView = (ImageView) view.findViewById(R.id.ivColor);
    }
}
