/*
 * A frame layout that clips its children to a rectangle with four separately rounded corners.
 * Every constructor reads the radii once from styled attributes, and dispatchDraw clips the canvas
 * to a matching rounded path before the children draw.
 */
package fenromex.msearch.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import fenromex.msearch.ThemeIds;

public class RoundedView extends FrameLayout {

    public float topLeftRadius;
    public float topRightRadius;
    public float bottomLeftRadius;
    public float bottomRightRadius;

    public final void readAttributes(Context context, AttributeSet set) {
        TypedArray attributes =
                context.obtainStyledAttributes(set, ThemeIds.ICON_RES_IDS, 0, 0);

        // Indices 2, 3, 0 and 1 of ThemeIds.ICON_RES_IDS are read as top-left, top-right,
        // bottom-left and bottom-right. A missing attribute, or the null set from the one-argument
        // constructor, leaves that corner square at 0.
        this.topLeftRadius = attributes.getDimension(2, 0.0f);
        this.topRightRadius = attributes.getDimension(3, 0.0f);
        this.bottomLeftRadius = attributes.getDimension(0, 0.0f);
        this.bottomRightRadius = attributes.getDimension(1, 0.0f);
        attributes.recycle();
    }

    public RoundedView(Context context) {
        super(context);
        this.readAttributes(context, null);
    }

    public RoundedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.readAttributes(context, attrs);
    }

    public RoundedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.readAttributes(context, attrs);
    }

    @Override
    public final void dispatchDraw(Canvas canvas) {
        int restoreCount = canvas.save();

        Path path = new Path();
        RectF rect = new RectF(0.0f, 0.0f, (float) canvas.getWidth(), (float) canvas.getHeight());
        float radius = this.topLeftRadius;
        // addRoundRect takes x and y radius pairs in the order top-left, top-right, bottom-right,
        // bottom-left, so each corner's single radius fills both slots of its pair.
        float[] array = new float[8];
        array[0] = radius;
        array[1] = radius;
        radius = this.topRightRadius;
        array[2] = radius;
        array[3] = radius;
        radius = this.bottomRightRadius;
        array[4] = radius;
        array[5] = radius;
        radius = this.bottomLeftRadius;
        array[6] = radius;
        array[7] = radius;

        path.addRoundRect(rect, array, Path.Direction.CW);
        // Only the children are clipped, since the view's own background is drawn before
        // dispatchDraw; saving first and restoring afterwards keeps the clip off anything drawn
        // later.
        canvas.clipPath(path);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(restoreCount);
    }
}
