/*
 * When focus changes, swaps one of the edit screen's two fields between an editable box and a
 * read-only text view. Kind 0 pairs addressEdit with errorView and clearButton, and any other kind
 * pairs searchEdit with hintView and searchButton. On gaining focus, the view's text moves into
 * the box and the view is hidden. On losing focus, the box's text is copied back to the view,
 * which is shown only if that text is non-empty, and the button is hidden.
 */
package app.handlers;

import android.view.View;

import fenromex.msearch.ui.activity.ActivityEdit;

public final class EditFocusListener implements View.OnFocusChangeListener {
    public final ActivityEdit edit;
    public final int kind;

    public EditFocusListener(ActivityEdit activityEdit, int i) {
        this.kind = i;
        this.edit = activityEdit;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        switch (kind) {
            case 0:
                // The values 8 and 0 are View.GONE and View.VISIBLE.
                if (hasFocus) {
                    edit.errorView.setVisibility(8);
                    edit.addressEdit.setText("");
                    edit.addressEdit.append(edit.errorView.getText());
                    if (edit.addressEdit.getText().length() > 0) {
                        edit.clearButton.setVisibility(0);
                        return;
                    }
                    return;
                }
                edit.errorView.setText(edit.addressEdit.getText());
                if (edit.addressEdit.getText().length() > 0) {
                    edit.errorView.setVisibility(0);
                }
                edit.clearButton.setVisibility(8);
                return;
            default:
                if (hasFocus) {
                    edit.hintView.setVisibility(8);
                    edit.searchEdit.setText("");
                    edit.searchEdit.append(edit.hintView.getText());
                    // This branch checks hintView's length while kind 0 checks the box's, but both
                    // hold the same text at this point.
                    if (edit.hintView.getText().length() > 0) {
                        edit.searchButton.setVisibility(0);
                        return;
                    }
                    return;
                }
                edit.hintView.setText(edit.searchEdit.getText());
                if (edit.searchEdit.getText().length() > 0) {
                    edit.hintView.setVisibility(0);
                }
                edit.searchButton.setVisibility(8);
                return;
        }
    }
}
