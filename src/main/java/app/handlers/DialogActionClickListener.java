/*
 * One dialog click handler is shared by several dialogs, and the mode decides how target is cast
 * and used. Mode 6 treats target as a VideoChoiceDialog. Item 0 opens the video in an external app
 * or shows a toast when no app can handle it. Item 1 queues a download through the parent
 * BrowserPageFragment or the hosting ActivitySearchResult. Each of the two items reports an
 * analytics event. Mode 7 treats target as a VoiceMistakeDialog and returns to the main screen.
 * Modes 0 to 5 do nothing, and any other mode only reports an "UpdateDialog" event.
 */
package app.handlers;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import io.appmetrica.analytics.AppMetrica;

import java.util.Collections;

import fenromex.msearch.R;
import fenromex.msearch.ui.activity.ActivitySearchResult;
import fenromex.msearch.ui.activity.NewMainActivity;
import fenromex.msearch.ui.fragments.BrowserPageFragment;
import fenromex.msearch.ui.fragments.VideoChoiceDialog;
import fenromex.msearch.ui.fragments.VoiceMistakeDialog;
import fenromex.msearch.util.helpers.IntentHelper;
import fenromex.msearch.util.helpers.ToastHelper;

public final class DialogActionClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    /**
     * The target's type must match the mode: VideoChoiceDialog for 6 and VoiceMistakeDialog for 7;
     * anything else fails the cast with a ClassCastException.
     */
    public final Object target;

    public DialogActionClickListener(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Object target = this.target;
        switch (mode) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                break;
            case 6:
                // Values of which other than 0 and 1 do nothing in mode 6.
                switch (which) {
                    case 0:
                        FragmentActivity act = ((VideoChoiceDialog) target).getActivity();
                        Intent intent = IntentHelper.createVideoIntent(((VideoChoiceDialog) target).videoUrl);
                        // resolveActivity returns null when no installed app handles the intent;
                        // calling startActivity in that case would throw
                        // ActivityNotFoundException.
                        if (intent.resolveActivity(act.getPackageManager()) != null) {
                            act.startActivity(intent);
                        } else {
                            ToastHelper.show(act, act.getString(R.string.notFoundSuitableApp), 0);
                        }
                        // The "play" event is reported whether or not an app was found.
                        AppMetrica.reportEvent("DialogPlayOrDownloadVideoAction", Collections.singletonMap("action", (Object) "play"));
                        break;
                    case 1:
                        AppMetrica.reportEvent("DialogPlayOrDownloadVideoAction", Collections.singletonMap("action", (Object) "download"));
                        Fragment chooseFragment = ((VideoChoiceDialog) target).getParentFragment();
                        // The parent BrowserPageFragment takes priority; the activity is used only
                        // without one, and if neither matches, only the event is reported.
                        if (chooseFragment != null && chooseFragment instanceof BrowserPageFragment) {
                            ((BrowserPageFragment) chooseFragment).contextMenuHelper.enqueueDownload();
                        } else if (((VideoChoiceDialog) target).getActivity() instanceof ActivitySearchResult) {
                            ((ActivitySearchResult) ((VideoChoiceDialog) target).getActivity()).downloadHelper.enqueueDownload();
                        }
                        break;
                }
                break;
            case 7:
                VoiceMistakeDialog voiceMistakeDialog = (VoiceMistakeDialog) target;
                // A NewMainActivity host returns home in place; any other host gets the main
                // activity opened through IntentHelper, with the same value 5 passed either way.
                if (voiceMistakeDialog.getActivity() instanceof NewMainActivity) {
                    ((NewMainActivity) voiceMistakeDialog.getActivity()).returnHome(5, false);
                } else {
                    IntentHelper.openMainActivityPage(voiceMistakeDialog.getActivity(), 5);
                }
                return;
            default:
                AppMetrica.reportEvent("UpdateDialog", Collections.singletonMap("action", (Object) "later"));
                return;
        }
    }
}
