/*
 * A click writes the text captured at construction into the searchEdit field of an
 * ActivityChangeBookmark; the clicked view is ignored, and both mode branches do the same thing.
 */
package app.handlers;

import android.view.View;

import fenromex.msearch.ui.activity.ActivityChangeBookmark;
import fenromex.msearch.ui.activity.ActivityEdit;

public final class TextSetClickListener implements View.OnClickListener {
    public final int mode;
    public final ActivityChangeBookmark bookmarkActivity;
    public final String text;

    /**
     * The text is fixed per listener, so each listener always writes the same value.
     */
    public TextSetClickListener(ActivityChangeBookmark ctx, String text, int mode) {
        this.mode = mode;
        bookmarkActivity = ctx;
        this.text = text;
    }

    @Override
    public final void onClick(View view) {
        // The click writes the same captured text every time, so repeated clicks leave the field
        // unchanged after the first.
        String text = this.text;
        // ActivityChangeBookmark is used through its ActivityEdit type, which owns searchEdit (the URL field).
        ActivityEdit activity = bookmarkActivity;
        switch (mode) {
            case 0:
                activity.searchEdit.setText(text);
                return;
            default:
                activity.searchEdit.setText(text);
        }
    }
}
