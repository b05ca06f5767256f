package drawable;

import android.graphics.drawable.Animatable;

import fa.a_2;

public final class AnimatableControl extends a_2 {

    public final Animatable animatable;
    public final int mode;

    public AnimatableControl(Animatable animatable, int type) {
        super(0);
        this.mode = type;
        this.animatable = animatable;
    }

    @Override
    public void I() {
        switch (mode) {
            case 0: {
                animatable.start();
                break;
            }
            // Any mode other than 0 requires the Animatable to be an n1.d_2, or the cast throws
            // ClassCastException.
            default: {
                ((n1.d_2) animatable).start();
                break;
            }
        }
    }

    @Override
    public void K() {
        switch (mode) {
            case 0: {
                animatable.stop();
                break;
            }
            default: {
                ((n1.d_2) animatable).stop();
                break;
            }
        }
    }
}
