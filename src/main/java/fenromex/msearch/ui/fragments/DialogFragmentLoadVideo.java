/*
 * Offers to play or download a video whose URL arrives in the "video_url" argument. show() runs
 * only when the manager is non-null and its a() call for the dialog's tag returns null. It then
 * creates the dialog with that argument and logs that it was shown. a() builds a two-item list:
 * item 0 plays the URL through VideoIntents, and item 1 calls download() on the downloadHelper of
 * a parent BrowserFragment or, failing that, of an ActivitySearchResult host.
 */
package fenromex.msearch.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import core.VideoIntents;
import o.ki;

import fenromex.msearch.R;
import fenromex.msearch.ui.activity.ActivityAnalitics;
import fenromex.msearch.ui.activity.ActivitySearchResult;

public class DialogFragmentLoadVideo extends DialogFragmentNight {

    /**
     * Stays empty when there are no arguments, so play then receives an empty URL.
     */
    String videoUrl = "";

    public static void show(ki manager, String videoUrl) {
        if (manager != null && manager.a("DialogFragmentLoadVideo") == null) {
            DialogFragmentLoadVideo dialog = new DialogFragmentLoadVideo();

            Bundle bundle = new Bundle();
            bundle.putString("video_url", videoUrl);
            dialog.setArguments(bundle);

            dialog.a(manager, "DialogFragmentLoadVideo");

            ActivityAnalitics.videoDialogShown();
        }
    }

    @Override
    public final Dialog a() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.DialogVideoLoadTitle);

        // The order matters: the listener maps index 0 to play and index 1 to download.
        String[] fields = new String[] {
                getString(R.string.DialogVideoPlay),
                getString(R.string.DialogVideoDownload)
        };

        if (getArguments() != null)
            videoUrl = getArguments().getString("video_url", "");

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        VideoIntents.play(getActivity(), VideoIntents.forUrl(videoUrl));
                        ActivityAnalitics.videoDialogAction("play");
                        break;
                    case 1:
                        ActivityAnalitics.videoDialogAction("download");

                        // download() is called without videoUrl; with neither host type nothing is
                        // downloaded, although the action has already been logged.
                        if (getParentFragment() != null && getParentFragment() instanceof BrowserFragment) {
                            ((BrowserFragment) getParentFragment()).downloadHelper.download();
                        } else if (getActivity() instanceof ActivitySearchResult) {
                            ((ActivitySearchResult) getActivity()).downloadHelper.download();
                        }
                        break;
                }
            }
        };

        builder.setItems(fields, listener);

        return builder.create();
    }
}
