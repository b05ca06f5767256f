package ui.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * An {@link Animation} attached to a view that applies alpha, rotation, scale and translation
 * properties to it through the transformation matrix.
 */
public final class Rotate3dAnimation extends Animation {
    public final Camera camera = new Camera();

    public float rotationX;
    public float rotationY;
    public float rotationZ;

    public float pivotX;
    public float pivotY;
    public boolean hasPivot;

    public float translationX;
    public float translationY;

    public float alpha = 1;
    public float scaleX = 1;
    public float scaleY = 1;

    public final WeakReference viewRef;
    public final RectF lastBounds = new RectF();
    public final RectF tempBounds = new RectF();
    public final Matrix matrix = new Matrix();

    /**
     * Build.VERSION.SDK is a string, so it is parsed; true only below API level 11.
     */
    public static final boolean isOldSdk = Integer.valueOf(Build.VERSION.SDK) < 11;

    /**
     * Construct Animation which assigns itself to the View after creation.
     *
     * @param view View to modify properties of
     */
    public Rotate3dAnimation(View view) {
        // Zero duration with fill-after keeps the last transformation applied, so the view keeps
        // showing the current property values.
        setDuration(0);
        setFillAfter(true);
        // Attaching here replaces any animation the view already had.
        view.setAnimation(this);

        viewRef = new WeakReference(view);
    }

    /**
     * Animations by view, with weakly held keys.
     */
    public static final WeakHashMap animations = new WeakHashMap();

    /**
     * Gets the View Animation for the specified View;
     */
    public static Rotate3dAnimation getOrCreate(View view) {
        Rotate3dAnimation anim = (Rotate3dAnimation) animations.get(view);
        // A cached animation is replaced when the view now holds a different one, since only the
        // attached animation affects drawing.
        if (anim == null || anim != view.getAnimation()) {
            anim = new Rotate3dAnimation(view);
            animations.put(view, anim);
        }
        return anim;
    }

    /**
     * Get the bounds of the animation View, taking animation properties into consideration.
     *
     * @param bounds Rectf in which to place the bounds
     * @param view   View to get bounds of
     */
    public final void computeBounds(RectF bounds, View view) {
        // Bounds come out in the parent's coordinates: the view's own rect is mapped through the
        // property matrix, then offset by the view's position.
        bounds.set(0, 0, view.getWidth(), view.getHeight());
        Matrix m = matrix;
        // The shared matrix field is reset and reused, so calls must not overlap across threads.
        m.reset();
        applyMatrix(m, view);
        m.mapRect(bounds);
        bounds.offset(view.getLeft(), view.getTop());

        // In case the width or height are negative, correct the rect so that left is always less
        // than right and top is always less than bottom.
        if (bounds.right < bounds.left) {
            float swap = bounds.right;
            bounds.right = bounds.left;
            bounds.left = swap;
        }
        if (bounds.bottom < bounds.top) {
            float swap = bounds.bottom;
            bounds.bottom = bounds.top;
            bounds.top = swap;
        }
    }

    @Override
    public final void applyTransformation(float interpolatedTime, Transformation transformation) {
        // interpolatedTime is ignored and the output depends only on the current fields. Once the
        // view is collected, the transformation is left unchanged.
        View view = (View) viewRef.get();
        if (view != null) {
            transformation.setAlpha(alpha);

            final Matrix matrix = transformation.getMatrix();
            applyMatrix(matrix, view);
        }
    }

    /**
     * Fix invalidation rect for the animated views.
     */
    public final void invalidateBounds() {
        View view = (View) viewRef.get();
        if (view != null && view.getParent() != null) {
            RectF rect = tempBounds;
            computeBounds(rect, view);
            // Union with the last recorded bounds so both the area the view left and the area it
            // now covers are repainted.
            rect.union(lastBounds);
            View hostView = (View) view.getParent();
            // Floor and ceil round outward, so partly covered pixels are included.
            hostView.invalidate((int) Math.floor(rect.left), (int) Math.floor(rect.top),
                (int) Math.ceil(rect.right), (int) Math.ceil(rect.bottom));
        }
    }

    public final void updateBounds() {
        View view = (View) viewRef.get();
        if (view != null) {
            // Records the current bounds for the next union in invalidateBounds.
            computeBounds(lastBounds, view);
        }
    }

    /**
     * Applies the rotation, scale and translation properties to the matrix.
     *
     * @param m    The matrix, must be not-null.
     * @param view The animated view
     */
    public final void applyMatrix(Matrix m, View view) {
        final float w = view.getWidth();
        final float h = view.getHeight();
        final boolean hasPivot = this.hasPivot;
        // Without an explicit pivot the center is used, e.g. a 100x60 view pivots at (50, 30).
        final float rX = hasPivot ? pivotX : w / 2f;
        final float rY = hasPivot ? pivotY : h / 2f;

        final float rotationX = this.rotationX;
        final float rotationY = this.rotationY;
        final float rotationZ = this.rotationZ;

        if ((rotationX != 0) || (rotationY != 0) || (rotationZ != 0)) {
            final Camera camera = this.camera;
            camera.save();
            camera.rotateX(rotationX);
            camera.rotateY(rotationY);
            camera.rotateZ(-rotationZ);
            camera.getMatrix(m);
            camera.restore();
            // Camera rotates about the origin. Moving the pivot to the origin before and back
            // after makes the rotation turn about (rX, rY).
            m.preTranslate(-rX, -rY);
            m.postTranslate(rX, rY);
        }

        final float sX = scaleX;
        final float sY = scaleY;
        if ((sX != 1.0f) || (sY != 1.0f)) {
            // postScale scales about the origin, and the following translate moves the pivot back.
            // With w = 100, rX = 50, sX = 2 the offset is (200 - 100) * -0.5 = -50, so x = 50 maps
            // to 100 - 50 = 50.
            m.postScale(sX, sY);
            final float sPX = -(rX / w);
            final float sPY = -(rY / h);
            m.postTranslate((sX * w - w) * sPX, (sY * h - h) * sPY);
        }

        // Translation is applied last, so it is neither rotated nor scaled.
        m.postTranslate(translationX, translationY);
    }
}
