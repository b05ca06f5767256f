/*
 * Confirmation dialog for clearing history. Yes hands the choice to a DialogClickListener built
 * with this fragment and action 2, while Cancel only closes the dialog.
 */
package fenromex.msearch.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import app.handlers.DialogClickListener;
import fenromex.msearch.R;

public class ClearHistoryDialog extends BaseThemeFragment {
    public static final int CLEAR_HISTORY_REQUEST_CODE = 0;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.HistoryListClear);
        builder.setPositiveButton(R.string.Yes, new DialogClickListener(this, 2));
        builder.setNegativeButton(R.string.Cancel, null);
        return builder.create();
    }
}
