/*
 * A clickable span in the Zen feed text that opens the settings screen and hides the feed-change
 * layout.
 */
package fenromex.msearch.ui.fragments;

import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import fenromex.msearch.ui.activity.ActivitySettings;

public final class SettingsLinkSpan extends ClickableSpan {
    public final ZenFragment fragment;

    public SettingsLinkSpan(ZenFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View s) {
        Intent intent = new Intent(fragment.getActivity(), ActivitySettings.class);
        // The activity, not the fragment, starts settings with request code 1, so the activity's
        // onActivityResult receives the result. The fragment must still be attached, or
        // getActivity returns null and this throws.
        fragment.getActivity().startActivityForResult(intent, 1);
        // Hidden right away on the tap, so the notice is gone when the user returns from settings.
        fragment.feedLayout.setVisibility(View.GONE);
    }
}
