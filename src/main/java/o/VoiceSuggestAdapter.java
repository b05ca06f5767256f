package o;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

import fenromex.msearch.ui.activity.ActivityWithSearch;

/**
 * Rows of DialogFragmentVoiceRecognize, one per voice recognition variant. A tap submits the variant
 * as the query in an ActivityWithSearch host and closes the dialog, as the footer's voice button does.
 */
public class VoiceSuggestAdapter extends ArrayAdapter<String> {
  public final DialogFragment fragment;

  public VoiceSuggestAdapter(DialogFragment fragment, Context context, ArrayList<String> voiceVariants) {
    super(context, android.R.layout.simple_list_item_1, voiceVariants);
    this.fragment = fragment;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View row = super.getView(position, convertView, parent);
    final String variant = getItem(position);
    row.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (fragment.getActivity() instanceof ActivityWithSearch) {
          ((ActivityWithSearch) fragment.getActivity()).onSuggestSubmitted(variant);
          fragment.getDialog().dismiss();
        }
      }
    });
    return row;
  }
}
