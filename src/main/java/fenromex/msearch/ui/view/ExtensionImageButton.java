/*
 * An AppCompatImageButton subclass that adds no behavior; its three constructors forward to the
 * matching superclass ones, the attribute forms being those used when inflated from XML.
 */
package fenromex.msearch.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

public class ExtensionImageButton extends AppCompatImageButton {
    public ExtensionImageButton(Context context) {
        super(context);
    }

    public ExtensionImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtensionImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
