/*
 * Builds the HTTP authorization dialog: a message naming the host and realm from the arguments,
 * labelled login and password fields, and Cancel and OK buttons. onCreateDialog stores the
 * activity, application context and input fields in public fields, and DialogButtonClickListener
 * reads them when OK is pressed. onResume then swaps OK's handler for that listener. authHandler
 * is read by the listener but never assigned in this class.
 */
package fenromex.msearch.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import auth.HttpAuthCallback;
import fenromex.msearch.R;

public class HttpAuthDialogFragment extends BaseThemeFragment {
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        this.activity = getActivity();
        Context applicationContext = activity.getApplicationContext();
        // The application context is kept for the listener's error toasts.
        this.appContext = applicationContext;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.DlgAuthorization_title);
        builder.setNegativeButton(R.string.Cancel, new EmptyDialogClickListener(0));
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.dialog_fragment_authorization, null);
        // Arguments must be present, because a missing bundle throws here. Missing host or realm
        // keys fall back to empty strings.
        Bundle bundle = getArguments();
        String string = bundle.getString("arg_authorization_host", "");
        String string2 = bundle.getString("arg_authorization_realm", "");
        Object[] objArr = new Object[2];
        objArr[0] = string;
        objArr[1] = string2;
        ((TextView) view.findViewById(R.id.tvLogInMessage)).setText(getString(R.string.DlgAuthorization_message, objArr));
        StringBuilder sb = new StringBuilder();
        sb.append(getString(R.string.DlgAuthorization_login));
        sb.append(":");
        ((TextView) view.findViewById(R.id.tvLogin)).setText(sb.toString());
        StringBuilder sb2 = new StringBuilder();
        sb2.append(getString(R.string.DlgAuthorization_password));
        sb2.append(":");
        ((TextView) view.findViewById(R.id.tvPassword)).setText(sb2.toString());
        this.loginField = (EditText) view.findViewById(R.id.etLogin);
        this.passwordField = (EditText) view.findViewById(R.id.etPassword);
        builder.setView(view);
        // The positive button has to exist for getButton(-1) in onResume to find it. Its no-op listener
        // is replaced there.
        builder.setPositiveButton(R.string.DlgAuthorization_login_ok, new EmptyDialogClickListener(1));
        return builder.create();
    }

    @Override
    public final void onResume() {
        super.onResume();
        AlertDialog alertDialog = (AlertDialog) getDialog();
        // DialogFragment has already shown the dialog by onResume, so getButton can find the
        // positive button.
        if (alertDialog != null) {
            // Replace the default handler so the dialog stays open while input is invalid
            Button button = alertDialog.getButton(-1);
            button.setOnClickListener(new DialogButtonClickListener(0, this, alertDialog));
        }
    }

    /**
     * These fields are filled in onCreateDialog and read by DialogButtonClickListener.
     */
    public Context appContext;
    public FragmentActivity activity;
    public EditText loginField;
    public EditText passwordField;
    public HttpAuthCallback authHandler;
}
