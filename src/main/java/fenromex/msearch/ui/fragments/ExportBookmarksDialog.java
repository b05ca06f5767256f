/*
 * Shows a one-button notice that bookmarks were exported, naming the file. The static
 * showExportDialog is the entry point: it stores the path under "file_name" in the arguments and
 * shows the fragment under a fixed tag, and onCreateDialog later reads that argument into the
 * message.
 */
package fenromex.msearch.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import app.handlers.DialogActionClickListener;
import fenromex.msearch.R;
import fenromex.msearch.ui.activity.ActivitySettings;

public class ExportBookmarksDialog extends SimpleBaseFragment {

    public static void showExportDialog(ActivitySettings activity, String filePath) {
        boolean showDialog = true;
        // Nothing is shown while the activity is finishing or while a fragment with the same tag
        // is already registered, so repeated calls do not stack dialogs.
        if (activity.isFinishing()) {
            showDialog = false;
        } else if (activity.getSupportFragmentManager().findFragmentByTag("DialogFragmentExportBookmarks") != null) {
            showDialog = false;
        }

        if (showDialog) {
            Bundle bundle = new Bundle();
            bundle.putString("file_name", filePath);
            ExportBookmarksDialog dialog = new ExportBookmarksDialog();
            dialog.setArguments(bundle);

            dialog.show(activity.getSupportFragmentManager(), "DialogFragmentExportBookmarks");
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder
                .setTitle(R.string.SVExportToHtmlDialogTitle)
                .setMessage(getString(R.string.SVExportToHtmlDialogDesc, getArguments().getString("file_name", "")))
                .setPositiveButton(R.string.Ok, new DialogActionClickListener(this, 4));

        return builder.create();
    }
}
