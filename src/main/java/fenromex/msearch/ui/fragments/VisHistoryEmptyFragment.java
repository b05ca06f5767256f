/*
 * Builds the empty-history screen; when the stored privacy state has incognito set, it swaps in
 * the incognito icon, clears the icon's margins and reveals the explanatory text.
 */
package fenromex.msearch.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import o.PrivacyState;

import fenromex.msearch.R;

public class VisHistoryEmptyFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_empty_vis_history, null);
		ImageView ivEmptyHistory = (ImageView) v.findViewById(R.id.ivEmptyHistory);
		boolean istAnonMode = PrivacyState.get(getActivity().getApplicationContext()).incognito;
		if (istAnonMode) {
			ivEmptyHistory.setImageResource(R.drawable.incognito_icon_history);
			// The cast requires the image's parent in the layout to be a LinearLayout, or it
			// throws ClassCastException.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ivEmptyHistory.getLayoutParams();
			params.setMargins(0, 0, 0, 0);
			// Outside incognito this view keeps whatever visibility the layout XML gives it.
			v.findViewById(R.id.tvEmptyHistory).setVisibility(View.VISIBLE);
		}
		return v;
	}
}
