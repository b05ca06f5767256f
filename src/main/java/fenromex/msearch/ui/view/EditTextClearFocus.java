/*
 * An edit text that drops its focus when the back key is pressed while it is focused. onKeyPreIme
 * sees the key before the input method does, and the call still goes on to super so the keyboard
 * closes as usual.
 */
package fenromex.msearch.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

public class EditTextClearFocus extends AppCompatEditText {
    public EditTextClearFocus(Context context) {
        super(context);
    }

    @Override
    public final boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && this.hasFocus()) {
            this.clearFocus();
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public EditTextClearFocus(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextClearFocus(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
