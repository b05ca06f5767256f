/*
 * Lists alternative voice recognition results passed as a string list argument and offers a footer
 * button to start a new voice search. onCreateView inflates the list, attaches the footer before
 * setting the VoiceSuggestAdapter, and gives the adapter this fragment along with the variants.
 */
package fenromex.msearch.ui.fragments;

import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;

import o.VoiceSuggestAdapter;

import fenromex.msearch.R;
import fenromex.msearch.ui.activity.ActivityWithSearch;

public class DialogFragmentVoiceRecognize extends DialogFragment {
  /**
   * Public tag and argument key; callers put the variants under argVoiceVariants.
   */
  public static String TAG = "DialogFragmentVoiceRecognize";
  public static String argVoiceVariants = "arg_voice_variants";

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_voice_recognize, null);

    ListView listView = (ListView) v.findViewById(R.id.lvVoiceSuggest);

    //  создаем нижний футер
    View bottomFooter = inflater.inflate(R.layout.voice_search_bottom, null);

    {
      View bottomFooterVoice = bottomFooter.findViewById(R.id.ibVoiceSearch);
      // The footer button only acts when the host activity is an ActivityWithSearch; it starts a
      // new voice search and then closes this dialog, and in any other host a tap does nothing.
      bottomFooterVoice.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if(getActivity() instanceof ActivityWithSearch) {
            ((ActivityWithSearch)getActivity()).startVoiceSearch();
            getDialog().dismiss();
          }
        }
      });
    }
    // The footer is added before setAdapter, the order older ListView versions require for
    // footers.
    listView.addFooterView(bottomFooter);

    // A missing arguments bundle or a missing list both end as an empty list, so the adapter never
    // receives null.
    ArrayList<String> voiceVariants = new ArrayList<>();
    if(getArguments() != null)
      voiceVariants = getArguments().getStringArrayList(argVoiceVariants);
    if (voiceVariants == null)
      voiceVariants = new ArrayList<>();
    VoiceSuggestAdapter voiceSuggestAdapter =
        new VoiceSuggestAdapter(this, getActivity().getApplicationContext(), voiceVariants);
    listView.setAdapter(voiceSuggestAdapter);

    return v;
  }
}
