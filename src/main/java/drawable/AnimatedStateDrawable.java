/*
 * Constant state for StateDrawable that holds a t.d_2 and a k_2 pair, either taken from a state
 * being copied or newly made. newDrawable builds a StateDrawable over this state with or without
 * Resources, and e swaps both fields for their clones.
 */
package drawable;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import t.k_2;

public final class AnimatedStateDrawable extends DrawableStateBase {

    public static final int DEFAULT_MODE = 0;

    public t.d_2 baseState;

    public k_2 extraState;

    public AnimatedStateDrawable(AnimatedStateDrawable orig, StateDrawable owner, Resources res) {
        super(orig, owner, res);

        // When copying, both fields point at the original's objects, not at new ones, until e
        // replaces them.
        if (orig != null) {
            baseState = orig.baseState;
            extraState = orig.extraState;
        } else {
            // Create new state and extra state.
            baseState = new t.d_2();
            extraState = new k_2();
        }
    }

    @Override
    public final Drawable newDrawable() {
        return new StateDrawable(this, null);
    }

    @Override
    public final Drawable newDrawable(Resources res) {
        return new StateDrawable(this, res);
    }

    @Override
    public final void e() {
        baseState = baseState.clone();
        extraState = extraState.clone();
    }
}
