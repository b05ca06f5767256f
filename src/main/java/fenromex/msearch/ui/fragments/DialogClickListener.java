/*
 * Offers to turn off night mode or private mode, and handles the clicks of the incognito
 * confirmation dialog, choosing its action by kind. Kind 0 needs an owner that is a
 * DisableIncognitoDialogFragment, and every other kind needs an IncognitoDialogFragment, because
 * each branch casts owner to that type. Kind 0 switches one mode off and then calls
 * DisableIncognitoDialogFragment.show again, so the two modes are turned off one click at a time.
 */
package fenromex.msearch.ui.fragments;

import android.content.Context;
import android.content.DialogInterface;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import org.greenrobot.eventbus.EventBus;
import events.ListRefreshEvent;
import fenromex.msearch.ui.activity.ActivityAnalitics;
import fenromex.msearch.ui.activity.ActivitySearchEngine;
import fenromex.msearch.ui.activity.NewMainActivity;
import fenromex.msearch.util.helpers.StyleManager;
import fenromex.msearch.util.helpers.WebProfileManager;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int kind; //0 - disable night or private mode
                           //other - confirm incognito dialog

    public final Context context;
    public final BaseThemeFragment owner;

    public DialogClickListener(BaseThemeFragment baseDialogFragment, Context context, int i) {
        this.kind = i;
        this.owner = baseDialogFragment;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        switch (this.kind) {
            case 0:
                // nightMode was read from the night_mode_on preference when the dialog was built,
                // so night mode is turned off before private mode is looked at.
                if (((DisableIncognitoDialogFragment) this.owner).nightMode) {
                    StyleManager.getInstance(this.context).setNightMode(((DisableIncognitoDialogFragment) this.owner).getContext(), false, true);
                    ActivityAnalitics.reportNightmodeOff("main");
                    // disabledFromSettings true skips the duplicate-tag check, so show() opens a
                    // new dialog if private mode is still on, and otherwise opens the color
                    // chooser.
                    DisableIncognitoDialogFragment.show(((DisableIncognitoDialogFragment) this.owner).activity, true);
                    return;
                }
                WebProfileManager.getInstance(this.context).setPrivateMode(false);
                // Posts ListRefreshEvent after private mode is off, so EventBus subscribers
                // rebuild their lists for the normal profile.
                EventBus.getDefault().post(new ListRefreshEvent());
                // Re-showing here opens the color chooser when night mode is also off, or asks
                // again while night mode is still on.
                DisableIncognitoDialogFragment.show(((DisableIncognitoDialogFragment) this.owner).activity, true);
                return;
            default:
                FragmentActivity activity = ((IncognitoDialogFragment) this.owner).getActivity();
                // With a detached owner nothing happens, and the preference is not written.
                if (activity != null) {
                    // commit() writes the flag at once, before private mode is toggled.
                    PreferenceManager.getDefaultSharedPreferences(this.context).edit().putBoolean("show_incognito_dialog", false).commit();
                    if (activity instanceof NewMainActivity) {
                        ((NewMainActivity) ((IncognitoDialogFragment) this.owner).getActivity()).togglePrivateMode();
                        return;
                    } else if (activity instanceof ActivitySearchEngine) {
                        // Only a ShareMenuFragment added under the tag "ShareDialogFragment" is
                        // toggled; in any other activity, only the preference changes.
                        Fragment fragment = ((ActivitySearchEngine) activity).getSupportFragmentManager().findFragmentByTag("ShareDialogFragment");
                        if (fragment != null && (fragment instanceof ShareMenuFragment)) {
                            ((ShareMenuFragment) fragment).togglePrivateMode();
                            return;
                        }
                        return;
                    } else {
                        return;
                    }
                }
                return;
        }
    }
}
