/*
 * Confirmation dialog shown when a bookmark is saved with an empty title. Yes goes to a
 * DialogClickListener with this fragment and action 3, and Cancel only closes it.
 */
package fenromex.msearch.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import app.handlers.DialogClickListener;
import fenromex.msearch.R;

public class EmptyBookmarkTitleDialog extends BaseThemeFragment {
    public static final int EMPTY_TITLE_REQUEST_CODE = 0;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.SaveBookmarkEmptyTitle);
        builder.setPositiveButton(R.string.Yes, new DialogClickListener(this, 3));
        builder.setNegativeButton(R.string.Cancel, null);
        return builder.create();
    }
}
