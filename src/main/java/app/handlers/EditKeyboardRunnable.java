package app.handlers;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import fenromex.msearch.ui.activity.ActivityEdit;

/**
 * Posted by ActivityEdit.showSearchInput (mode 27): once the search field has focus, the keyboard
 * is opened for it.
 */
public final class EditKeyboardRunnable implements Runnable {
    public final ActivityEdit edit;
    public final int mode;

    public EditKeyboardRunnable(ActivityEdit edit, int mode) {
        this.edit = edit;
        this.mode = mode;
    }

    @Override
    public final void run() {
        InputMethodManager imm = (InputMethodManager) edit.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(edit.searchEdit, 0);
        }
    }
}
