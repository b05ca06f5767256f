/*
 * Reports a voice-input mistake, at most one dialog at a time. showIfAbsent skips a null or
 * finishing activity, or one that already holds a fragment tagged with this class's simple name.
 * If showing throws, the same message appears as a long toast instead. The overridden f builds a
 * titled dialog with the message, a Cancel button with no listener, and a More button that opens
 * page 5.
 */
package fenromex.msearch.ui.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import common.DialogBuilder;
import common.PageLauncher;

import fenromex.msearch.R;
import fenromex.msearch.ui.activity.NewMainActivity;

public class DialogFragmentVoiceMistake extends DialogFragment {
    public static void showIfAbsent(FragmentActivity activity) {
        if (activity != null && !activity.isFinishing()) {
            boolean dialogIsEmpty = activity.getSupportFragmentManager()
                    .findFragmentByTag(DialogFragmentVoiceMistake.class.getSimpleName()) == null;
            if (dialogIsEmpty) {
                // The support library's show commits a fragment transaction, which can throw after
                // the activity has saved its state, so the toast is the fallback.
                try {
                    new DialogFragmentVoiceMistake().show(activity.getSupportFragmentManager(), DialogFragmentVoiceMistake.class.getSimpleName());
                } catch (Exception ex) {
                    Toast.makeText(activity, R.string.SVVoiceMistake, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public final Dialog f() {
        DialogBuilder titleBuilder = new DialogBuilder(m());
        // The title is written straight into the builder's parameters, resolved from the builder's
        // own context.
        titleBuilder.params.title = titleBuilder.params.context.getText(R.string.CommonMistake);
        DialogBuilder messageBuilder = titleBuilder.setMessage(R.string.SVVoiceMistake);
        // the negative button is set directly on the builder's parameters
        messageBuilder.params.negativeButtonText = messageBuilder.params.context.getText(R.string.Cancel);
        messageBuilder.params.negativeButtonListener = null;
        return messageBuilder
                .setPositiveButton(R.string.More, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The type check runs at click time, so the branch follows whatever m()
                        // returns when the button is pressed.
                        if (m() instanceof NewMainActivity) {
                            final NewMainActivity activity = ((NewMainActivity) m());
                            activity.showPage(5, false);
                        } else {
                            // Any other host opens the same page number 5 through the shared
                            // launcher.
                            PageLauncher.showPage(m(), 5);
                        }
                    }
                }).create();
    }
}
