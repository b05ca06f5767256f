/*
 * Shows the edit screen's clear button (kind 0) or search button (any other kind) while its field
 * holds text, and hides it when the field is empty. Only onTextChanged acts; the before and after
 * hooks are empty.
 */
package app.handlers;

import android.text.Editable;
import android.text.TextWatcher;

import fenromex.msearch.ui.activity.ActivityEdit;

public final class EditTextWatcher implements TextWatcher {
    public final ActivityEdit edit;
    public final int kind;

    public EditTextWatcher(ActivityEdit activityEdit, int i) {
        this.kind = i;
        this.edit = activityEdit;
    }

    @Override
    public final void afterTextChanged(Editable s) {
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        switch (kind) {
            case 0:
                // The check uses the full new text, so deleting the last character hides the
                // button at once; 0 is View.VISIBLE and 8 is View.GONE.
                if (charSequence.length() > 0) {
                    edit.clearButton.setVisibility(0);
                    return;
                } else {
                    edit.clearButton.setVisibility(8);
                    return;
                }
            default:
                if (charSequence.length() > 0) {
                    edit.searchButton.setVisibility(0);
                    return;
                } else {
                    edit.searchButton.setVisibility(8);
                    return;
                }
        }
    }
}
