/*
 * Builds an alert whose title and message come from the CommonMistake and SVVoiceMistake strings;
 * Cancel has no listener, so it only closes the dialog, and More passes this fragment to
 * DialogActionClickListener with code 7.
 */
package fenromex.msearch.ui.fragments;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.handlers.DialogActionClickListener;
import fenromex.msearch.R;

public class VoiceMistakeDialog extends DialogFragment {
   public static final int defaultCode = 0;

   @Override
   public final Dialog onCreateDialog(Bundle savedInstanceState) {
      AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
      builder.setTitle(R.string.CommonMistake);
      builder.setMessage(R.string.SVVoiceMistake);
      builder.setNegativeButton(R.string.Cancel, null);
      builder.setPositiveButton(R.string.More, new DialogActionClickListener(this, 7));
      return builder.create();
   }
}
