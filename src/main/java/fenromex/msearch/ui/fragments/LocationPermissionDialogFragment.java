/*
 * Asks whether the app may use the user's location and stores the answer under "pref_nav_allow".
 * showIfNeeded decides whether to show it. onCreateDialog keeps the activity and a preferences
 * editor that onClick uses, so it must run before any click. A yes also asks a capable host for
 * the system permission; a no or a cancel calls NewMainActivity.markStartupPending. Every path
 * ends in startLocationIfAllowed.
 */
package fenromex.msearch.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.preference.PreferenceManager;

import io.appmetrica.analytics.AppMetrica;

import java.util.HashMap;

import fenromex.msearch.R;
import fenromex.msearch.ui.activity.ActivityWithAnimation;
import fenromex.msearch.ui.activity.NewMainActivity;
import fenromex.msearch.util.helpers.HelperDispatcher;

/**
 * Диалог разрешения на использование геолокации
 */

public class LocationPermissionDialogFragment extends BaseThemeFragment implements DialogInterface.OnClickListener {

    public FragmentActivity activity;
    public SharedPreferences.Editor prefsEditor;

    /**
     * Покажем диалог, разрешая запрос локации, если еще не разрешено
     * @param context для вызова
     * @return показали диалог или нет
     */
    public static boolean showIfNeeded(FragmentActivity context) {
        // Shows only while the activity is at least STARTED and no dialog with this tag exists, so
        // repeated calls don't stack dialogs. Example: a count of 3 with no stored answer shows
        // it; a count of 0 or 6, or any stored answer, returns false.
        if (context != null && context.getLifecycle().getCurrentState().
                isAtLeast(Lifecycle.State.STARTED) && context.getSupportFragmentManager().findFragmentByTag("LocationDialogFragment") == null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            long countStart = prefs.getLong("count_start_app_general",0);
            // если запускали реже 6 раз, то покажем, зачем нам локация
            if (countStart >0 && countStart <6 && !prefs.contains("pref_nav_allow")){
                new LocationPermissionDialogFragment().show(context.getSupportFragmentManager(),"LocationDialogFragment");
                return true;
            }
        }
        return false;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The window receives ACTION_OUTSIDE events for touches outside it; returning null keeps
        // the AlertDialog content.
        getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

        return null;


    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {

        activity  = getActivity();

        prefsEditor = PreferenceManager.getDefaultSharedPreferences(activity).edit();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle(R.string.LNIsUseCurLoc)
                .setMessage(R.string.LocationServiceUsingPurpose)
                .setPositiveButton(R.string.Ok, this)
                .setNegativeButton(R.string.forbid,this);

        return builder.create();
    }

    public final void startLocationIfAllowed() {
        // Runs only when the stored answer is true; a missing key counts as false.
        if (PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("pref_nav_allow",false)){
            HelperDispatcher.getFallbackInstance(activity.getApplicationContext()).refreshNavigationIfStale(activity.getApplicationContext());
        }
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        startLocationIfAllowed();
        // A cancel stores no answer, so showIfNeeded can show the dialog again on a later start
        // while the count is still under 6.
        NewMainActivity.markStartupPending(getActivity());
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE){
            // commit() writes before startLocationIfAllowed reads the value at the end of this
            // method, so a yes starts location at once.
            prefsEditor.putBoolean("pref_nav_allow",true).commit();
            HashMap<String, Object> params = new HashMap<>();
            params.put("active", Boolean.TRUE);
            AppMetrica.reportEvent("ActivateLocation", params);

            //Запрашиваем разрешения
            Context hContext=getActivity();
            // Only an ActivityWithAnimation host gets the permission request.
            if(hContext instanceof ActivityWithAnimation){
                ActivityWithAnimation activityWithAnimation= (ActivityWithAnimation) hContext;
                activityWithAnimation.requestLocationPermission();
            }
        } else {
            prefsEditor.putBoolean("pref_nav_allow",false).commit();
            HashMap<String, Object> params = new HashMap<>();
            params.put("active", Boolean.FALSE);
            AppMetrica.reportEvent("ActivateLocation", params);
            NewMainActivity.markStartupPending(getActivity());
        }

        startLocationIfAllowed();
    }
}
