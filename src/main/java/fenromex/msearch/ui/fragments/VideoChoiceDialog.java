/*
 * Offers the choice between playing a video and downloading it. The URL comes from the video_url
 * argument and is kept in a field for DialogActionClickListener with type 6, which handles the
 * chosen row.
 */
package fenromex.msearch.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import app.handlers.DialogActionClickListener;
import fenromex.msearch.R;

public class VideoChoiceDialog extends BaseThemeFragment {
    public static final int DEFAULT_TYPE = 0;
    /**
     * Starts empty, so the listener never reads null when no arguments or no URL were given.
     */
    public String videoUrl = "";

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.DialogVideoLoadTitle);

        String openVideo = getString(R.string.DialogVideoPlay);
        String downloadVideo = getString(R.string.DialogVideoDownload);
        // Row 0 plays the video and row 1 downloads it; the listener gets that position.
        String[] actions = {openVideo, downloadVideo};
        Bundle params = getArguments();
        if (params != null) {
            // Read here rather than earlier, so the field is set before any row can be tapped.
            videoUrl = params.getString("video_url", "");
        }

        builder.setItems(actions, new DialogActionClickListener(this, 6));


        return builder.create();
    }
}
