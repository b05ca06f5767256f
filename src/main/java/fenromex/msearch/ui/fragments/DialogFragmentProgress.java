/*
 * Shows a non-cancelable, indeterminate progress dialog with the first-install setup message. The
 * dialog closes when a ProgressDoneEvent arrives or 2500 ms after it is built, whichever comes
 * first. The fragment registers with EventHub in onCreate and unregisters in onDestroy, so events
 * reach it only while it exists. On destroy it reads a saved URL from the default shared
 * preferences and, if one is present, opens ActivitySearchEngine with it.
 */
package fenromex.msearch.ui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import common.EventHub;
import common.ProgressDoneEvent;

import fenromex.msearch.R;
import fenromex.msearch.ui.activity.ActivitySearchEngine;

public class DialogFragmentProgress extends DialogFragmentNight {
    /**
     * Set in onAttach; onCreateDialog uses it as the dialog context and onDestroy uses it for
     * preferences and startActivity, so both rely on onAttach having run first.
     */
    public Activity activity;

    @Override
    public void onAttach(Activity activity1) {
        super.onAttach(activity1);
        activity = activity1;
    }

    /**
     * Does nothing for a null or finishing activity. The same tag is used for the lookup and for
     * show, so a call made while one instance is already attached adds no second dialog.
     */
    public static synchronized void show(final FragmentActivity activity) {
        if (activity == null || activity.isFinishing())
            return;
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment frag = fm.findFragmentByTag("DialogFragmentProgress");

        if (frag == null) {
            DialogFragmentProgress fr = new DialogFragmentProgress();
            fr.show(fm, "DialogFragmentProgress");
        }
    }

    @Override
    public final Dialog onCreateDialog() {
        String message = getString(R.string.DialogSetupFirstInstall);

        ProgressDialog pr = new ProgressDialog(activity);
        // The dialog cannot be cancelled, so only the timer or the event closes it.
        pr.setCancelable(false);
        pr.setTitle(null);
        pr.setMessage(message);
        pr.setIndeterminate(true);

        // Dismiss the dialog after a fixed delay even if no event arrives.
        Handler hn = new Handler();
        // Both close paths go through dismissProgress, so the dialog is gone at most 2.5 s after
        // creation even if no ProgressDoneEvent is ever posted.
        hn.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
            }
        }, 2500);

        return pr;
    }

    final void dismissProgress() {
        if (f != null)
            f.dismiss();
    }

    /**
     * EventHub delivers this only between the register call in onCreate and the unregister call in
     * onDestroy.
     */
    public void onEvent(ProgressDoneEvent ev) {
        dismissProgress();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        c = false;
        if (f != null) {
            f.setCancelable(false);
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Open the URL saved from the install referrer, if any.
        if (activity != null) {
            // The default is "", so a missing key and an empty stored value both skip the launch
            // below.
            String url = PreferenceManager.getDefaultSharedPreferences(activity)
                    .getString("pref_referrer_open_url", "");
            if (!TextUtils.isEmpty(url)) {
                Intent intent = new Intent(activity, ActivitySearchEngine.class);
                intent.putExtra("search_engine_url", url);
                activity.startActivity(intent);
            }
        }
        // Unregistering before super.onDestroy stops further events from reaching a fragment that
        // is being torn down.
        EventHub.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        EventHub.getInstance().register(this);
        super.onCreate(savedInstanceState);
    }
}
