/*
 * Shows a login and password prompt for a host and realm taken from the fragment arguments, and
 * hands the entered credentials to authorizationCallback. createDialog builds an AlertDialog whose
 * positive button has an empty listener, and onResume then replaces that button's click handler so
 * input can be checked without the dialog closing. An empty login or password shows a toast and
 * leaves the prompt open; otherwise onCredentials runs and the dialog is dismissed.
 */
package fenromex.msearch.ui.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import common.AuthorizationCallback;
import common.ToastUtils;

import fenromex.msearch.R;

public class DialogFragmentAuthorization extends DialogFragmentNight {

	public static String ARG_AUTHORIZATION_HOST = "arg_authorization_host";
	public static String ARG_AUTHORIZATION_REALM = "arg_authorization_realm";
	/**
	 * Must be assigned by whoever shows the dialog before the user confirms; it is called only
	 * when both fields are non-empty.
	 */
	public AuthorizationCallback authorizationCallback;
	EditText loginField;
	EditText passwordField;
	Context appContext;
	private FragmentActivity activity;

	@Override
	public final Dialog createDialog() {

		activity = getActivity();
		
		appContext = activity.getApplicationContext();
		
		AlertDialog.Builder b = new AlertDialog.Builder(getActivity());

		b.setTitle(R.string.DlgAuthorization_title);		

		b.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
	         public void onClick(DialogInterface dialog, int which) {
	         }
	     });
			
		// Pass null as the parent view because its going in the dialog layout
		

		LayoutInflater inflater = activity.getLayoutInflater();

		@SuppressLint("InflateParams") View content = inflater.inflate(R.layout.dialog_fragment_authorization, null);

		Bundle args = getArguments();

		TextView tv1 = (TextView) content.findViewById(R.id.tvLogInMessage);		
		// getArguments must not be null here; a missing host or realm key is formatted as an empty
		// string rather than failing.
		tv1.setText(getString(R.string.DlgAuthorization_message, args.getString(ARG_AUTHORIZATION_HOST, ""), args.getString(ARG_AUTHORIZATION_REALM, "")));
		
		TextView tv2 = (TextView) content.findViewById(R.id.tvLogin);
		tv2.setText(getString(R.string.DlgAuthorization_login)+":");

		TextView tv3 = (TextView) content.findViewById(R.id.tvPassword);
		tv3.setText(getString(R.string.DlgAuthorization_password)+":");		

		loginField = (EditText) content.findViewById(R.id.etLogin);
		passwordField = (EditText) content.findViewById(R.id.etPassword);		

		b.setView(content);
		
		// The empty listener only makes the positive button exist, so getButton in onResume can
		// find it; the real handling is attached there.
		b.setPositiveButton(R.string.DlgAuthorization_login_ok, new DialogInterface.OnClickListener() {
	         public void onClick(DialogInterface dialog, int which) {	        	 	        	 	      	        	 
	         }
	     });
		
		return b.create();

	}

	@Override
	public void onResume() {
	    super.onResume();
	    
	    // Setting the button's View listener bypasses the AlertDialog's automatic dismiss, so a
	    // failed check keeps the dialog showing. getDialog can be null when the fragment has no
	    // dialog, hence the guard; each onResume reinstalls the same handler.
	    final AlertDialog d = (AlertDialog) getDialog();
	    if (d != null) {
	        Button positive = d.getButton(Dialog.BUTTON_POSITIVE);
	        
	        positive.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {	            		            	
	            	
	            	String s = loginField.getText().toString();
	            	// Only a completely empty string is rejected; input made only of spaces
	            	// passes.
	            	if(s.equals("")){
	            		ToastUtils.show(appContext, getString(R.string.DlgAuthorization_errorToast, getString(R.string.DlgAuthorization_login)));
	            		return;
	            	}
	            	
	            	String s2 = passwordField.getText().toString();
	            	if(s2.equals("")){
	            		ToastUtils.show(appContext, getString(R.string.DlgAuthorization_errorToast, getString(R.string.DlgAuthorization_password)));
	            		return;
	            	}
	            	
	            	authorizationCallback.onCredentials(s, s2);
	            	// Dismissal comes after the callback and only on this path, so validation
	            	// failures never close the prompt.
	            	d.dismiss();      	
	            }
	        });
	    }

	}

}
