// Stand-in: appcompat 1.6's DrawableWrapperCompat, the base class of fastscroll 1.1.8's
// AutoMirrorDrawable. The build's appcompat 1.3.1 holds the same wrapper as DrawableWrapper.
package androidx.appcompat.graphics.drawable;

import android.graphics.drawable.Drawable;

public class DrawableWrapperCompat extends DrawableWrapper {
    public DrawableWrapperCompat(Drawable drawable) {
        super(drawable);
    }
}
