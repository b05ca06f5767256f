package app.handlers;

import android.app.AlertDialog;
import android.view.View;

import fenromex.msearch.R;
import fenromex.msearch.ui.activity.ChangeSearchEngineActivity;
import fenromex.msearch.ui.fragments.BookmarksFragment;
import fenromex.msearch.ui.fragments.DefaultBookmarksClickListener;

/**
 * The restore-defaults button under an editable list. Mode 13 belongs to BookmarksFragment, mode 12
 * to ChangeSearchEngineActivity:
 * it asks for confirmation, and the dialog's Ok (ClearEnginesConfirmListener mode 0) reloads the
 * default engines while Cancel (mode 1) leaves the list as it is.
 */
public final class RestoreDefaultsClickListener implements View.OnClickListener {
    public final int mode;
    public final Object target;

    public RestoreDefaultsClickListener(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        if (mode == 13) {
            // The restore button under BookmarksFragment's list: Ok puts the default bookmarks back.
            BookmarksFragment fragment = (BookmarksFragment) target;
            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
            builder.setMessage(R.string.SVSRDefaultBookmarksConfirmationTitle).setCancelable(true);
            builder.setPositiveButton(R.string.SVSRDefaultBookmarksConfirmationButton, new DefaultBookmarksClickListener(this, 0));
            builder.setNegativeButton(R.string.Cancel, new DefaultBookmarksClickListener(this, 1));
            builder.create().show();
            return;
        }
        ChangeSearchEngineActivity activity = (ChangeSearchEngineActivity) target;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(R.string.ChangeEnginesFormConfirmationTitle).setCancelable(true);
        builder.setPositiveButton(R.string.Ok, new ClearEnginesConfirmListener(this, 0));
        builder.setNegativeButton(R.string.Cancel, new ClearEnginesConfirmListener(this, 1));
        builder.create().show();
    }
}
