/*
 * Asks the user to confirm a file download, shows the file name from the "arg_file_name" argument,
 * and offers a checkbox to stop asking. On OK it confirms the pending download through the
 * downloadHelper of either the parent BrowserFragment or an ActivitySearchResult host, then stores
 * the "pref_load_with_asking" preference. Any other button reports cancellation; both paths close
 * the dialog.
 */
package fenromex.msearch.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import fenromex.msearch.R;
import fenromex.msearch.ui.activity.ActivitySearchResult;

public class DownloadConfirmFragment extends DialogFragmentNight implements View.OnClickListener
{
   private CheckBox checkBox;

   /**
    * Builds an AlertDialog around the custom layout, keeping the checkbox in a field for onClick.
    */
   @Override
   public final Dialog a()
   {
		  final View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_download_file, null);
      v.findViewById(R.id.btnOk).setOnClickListener(this);
      v.findViewById(R.id.btnCancel).setOnClickListener(this);

      checkBox = (CheckBox) v.findViewById(R.id.chBoxShow);
      TextView tv_fileName = (TextView) v.findViewById(R.id.tvFileName);
      tv_fileName.setText(getArguments().getString("arg_file_name"));

      //Сборка диалога
      AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
      alertBuilder.setTitle(R.string.FileCopyTitle);
      alertBuilder.setView(v);

      return alertBuilder.create();
   }

   /**
    * Touching outside is disabled so the download is only confirmed or cancelled through the
    * buttons.
    */
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
   {
     Dialog d = getDialog();

     d.setCanceledOnTouchOutside(false);
     WindowManager.LayoutParams wlp = d.getWindow().getAttributes();
     wlp.windowAnimations = R.style.DialogDownloadAnimation;

     return super.onCreateView(inflater, container, savedInstanceState);
  }

   @Override
   public void onClick(View v)
   {
     final FragmentActivity activity = getActivity();
     SharedPreferences.Editor editor;
     switch (v.getId())
     {
      case R.id.btnOk:
        // A BrowserFragment parent takes priority over an ActivitySearchResult host; with neither,
        // OK confirms nothing but still saves the preference.
        if(this.getParentFragment() != null && this.getParentFragment() instanceof  BrowserFragment)
          ((BrowserFragment)getParentFragment()).downloadHelper.confirm();
        else if(this.getActivity() instanceof ActivitySearchResult)
          ((ActivitySearchResult)getActivity()).downloadHelper.confirm();

        editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
        // Checked stores false, so later downloads start without this dialog and a "download
        // started" toast appears; unchecked stores true, keeping the prompt.
        if (checkBox.isChecked())
        {
          editor.putBoolean("pref_load_with_asking", false).commit();
          Toast.makeText(getActivity(), R.string.LoadFileBegin, Toast.LENGTH_SHORT).show();
        }
        else
          editor.putBoolean("pref_load_with_asking", true).commit();
             break;
     // Every other click, including btnCancel, only shows the cancel toast.
     default:
        Toast.makeText(activity, R.string.LoadFileCancel, Toast.LENGTH_SHORT).show();
        break;
     }
     // Runs after either branch, closing the dialog whether the download was confirmed or not.
     getDialog().cancel();
   }
}
