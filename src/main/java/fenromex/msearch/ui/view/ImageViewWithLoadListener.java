/*
 * A plain ImageView that carries a public loadListener field for other code to set and read; its
 * constructors only forward to the superclass.
 */
package fenromex.msearch.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import viewutil.ActivityInteractionListener;

/**
 * Silences the lint warning that asks custom views to extend the AppCompat image view.
 */
@SuppressLint({"AppCompatCustomView"})
public class ImageViewWithLoadListener extends ImageView {
    public ActivityInteractionListener loadListener;

    public ImageViewWithLoadListener(Context context) {
        super(context);
    }

    public ImageViewWithLoadListener(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewWithLoadListener(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
