/*
 * Modal loading dialog built from the dialog_loading layout. An optional "text_loading" argument
 * replaces the shown text. Cancelling is treated as a failed save on the hosting edit screen.
 */
package fenromex.msearch.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import fenromex.msearch.R;
import fenromex.msearch.ui.activity.ActivityEdit;
import fenromex.msearch.util.helpers.StringUtils;
import fenromex.msearch.util.helpers.ToastHelper;

public class LoadingDialogFragment extends BaseThemeFragment {
    public static final int DEFAULT_CODE = 0;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Inflated without a parent because the AlertDialog hosts the view through setView.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_loading, null);
        // With no arguments, or an empty "text_loading", the layout's own text stays.
        Bundle arguments = this.getArguments();
        if (arguments != null) {
            String text = arguments.getString("text_loading");
            if (!StringUtils.isEmpty(text)) {
                TextView textView = (TextView) view.findViewById(R.id.tvLoading);
                textView.setText(text);
            }
        }
        builder.setView(view);
        return builder.create();
    }

    /**
     * Cancelling counts as a failed save: it clears autoFocus, shows a failure toast and finishes
     * the host. Hosts that are not FragmentCallback are left alone.
     */
    @Override
    public final void onCancel(DialogInterface dialog) {
        if (getActivity() instanceof FragmentCallback) {
            ActivityEdit activity = (ActivityEdit) getActivity();
            activity.autoFocus = false;
            ToastHelper.show(R.string.SBEVSaveNewUserBookmarkFail, 0,
                    activity.getApplicationContext());
            // Finishing the host also closes this dialog along with it.
            activity.finish();
        }
    }
}
