/*
 * Builds a Yes/Cancel AlertDialog asking whether to clear the reading list. Yes goes to a
 * DialogClickListener given this fragment and 1; Cancel has no listener and only dismisses.
 */
package fenromex.msearch.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import app.handlers.DialogClickListener;
import fenromex.msearch.R;

/**
 * Диалог очистки списка для последующего чтения
 */
public class ClearReadingListDialogFragment extends BaseThemeFragment {
    public static final int NO_FLAGS=0;
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.BEReadingListClear);
        builder.setPositiveButton(R.string.Yes,new DialogClickListener(this, 1));
        builder.setNegativeButton(R.string.Cancel, null);

        return builder.create();
    }
}
