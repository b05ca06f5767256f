/*
 * Handles clicks for two buttons of ReadingListFragment, chosen by action: 0 opens
 * ActivitySaveBookmark for a result with request code 56 and passes on the fragment's
 * open_cur_browser flag, while any other value asks the host activity to open a file picker.
 */
package fenromex.msearch.ui.fragments;

import android.content.Intent;
import android.view.View;

import fenromex.msearch.ui.activity.ActivitySaveBookmark;

public final class ReadingListClickListener implements View.OnClickListener {

    public final int action;

    public final ReadingListFragment fragment;

    public ReadingListClickListener(ReadingListFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0: {
                Intent intent = new Intent(fragment.getActivity(), ActivitySaveBookmark.class);
                intent.putExtra("open_cur_browser", fragment.openInCurrentBrowser);
                fragment.activity.startActivityForResult(intent, 56);
                break;
            }
            default:
                fragment.activity.openFilePicker();
                break;
        }
    }
}
