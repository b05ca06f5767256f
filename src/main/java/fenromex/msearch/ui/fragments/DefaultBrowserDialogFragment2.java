/*
 * Bottom dialog that invites the user to make this app the default browser, plus static helpers
 * that start that change. Each opening advances a shown-count preference and sets the next showing
 * a week ahead; Close pushes that to thirty days, while Continue calls openDefaultBrowserSettings
 * with showDialog true. onCreateView stores the window that onStart later widens, so it must run
 * first.
 */
package fenromex.msearch.ui.fragments;

import android.app.Dialog;
import android.app.role.RoleManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import fenromex.msearch.R;
import fenromex.msearch.ui.activity.ActivitySettings;
import fenromex.msearch.ui.activity.NewMainActivity;
import fenromex.msearch.util.helpers.AppUtils;
import fenromex.msearch.util.helpers.IntentHelper;
import fenromex.msearch.util.helpers.StyleManager;
import fenromex.msearch.util.helpers.ToastHelper;

public class DefaultBrowserDialogFragment2 extends BaseThemeFragment implements View.OnClickListener {
    public Context appContext;

    public Window window;
    public SharedPreferences prefs;

    /**
     * Chooses one of three routes. With a default browser whose package is not "android", it shows
     * the app's remove-default dialog below Android Q or when showDialog is false. With no such
     * default, under those same conditions it calls ActivitySettings.openDefaultBrowserSettings
     * and shows a toast. Otherwise, on Q or later with showDialog true, either case requests the
     * browser role with request code 137 and records the time in NewMainActivity.
     */
    public static void openDefaultBrowserSettings(FragmentActivity activity, boolean showDialog) {
        Context appContext = activity.getApplicationContext();
        ResolveInfo defaultBrowser = IntentHelper.resolveDefaultBrowser(appContext);
        if (defaultBrowser != null && !defaultBrowser.activityInfo.packageName.equals("android")) {
            if (!IntentHelper.isAndroidQOrLater() || !showDialog) {
                ActivitySettings.showRemoveDefaultBrowserDialog(activity, defaultBrowser);
                return;
            }
            // Always true here, since the branch above returned for earlier versions or when
            // showDialog is false.
            if (IntentHelper.isAndroidQOrLater()) {
                RoleManager roleManager = (RoleManager) activity.getSystemService("role");
                Intent roleRequestIntent = roleManager.createRequestRoleIntent(RoleManager.ROLE_BROWSER);
                activity.startActivityForResult(roleRequestIntent, 137);
            }
            if (activity instanceof NewMainActivity) {
                ((NewMainActivity) activity).shortcutTime = System.currentTimeMillis();
            }
        } else if (!IntentHelper.isAndroidQOrLater() || !showDialog) {
            ActivitySettings.openDefaultBrowserSettings(activity);
            showDefaultBrowserToast(appContext);
        } else {
            if (IntentHelper.isAndroidQOrLater()) {
                RoleManager roleManager = (RoleManager) activity.getSystemService("role");
                Intent roleRequestIntent = roleManager.createRequestRoleIntent(RoleManager.ROLE_BROWSER);
                activity.startActivityForResult(roleRequestIntent, 137);
            }
            if (activity instanceof NewMainActivity) {
                ((NewMainActivity) activity).shortcutTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * A null context shows nothing. Below Android 11 a custom-layout toast appears near the top,
     * offset by a dimension resource; from Android 11 on, a plain long text toast is shown.
     */
    public static void showDefaultBrowserToast(Context appContext) {
        if (appContext != null) {
            if (AppUtils.isBelowAndroid11()) {
                Toast browserToast = new Toast(appContext);
                View toastView = ((LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.toast_def_browser, null);
                browserToast.setView(toastView);
                browserToast.setDuration(Toast.LENGTH_SHORT);
                browserToast.setGravity(Gravity.TOP, 0, appContext.getResources().getDimensionPixelOffset(R.dimen.ToastAttemptsMarginTop));
                browserToast.show();
                return;
            }
            ToastHelper.showToast(appContext, appContext.getString(R.string.DefaultBrowserInstructionsWithoutPic), Toast.LENGTH_LONG);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Dialog appCompatDialog = getDialog();
        appCompatDialog.setCanceledOnTouchOutside(true);
        this.window = appCompatDialog.getWindow();
        // requestFeature must come before the dialog's content is set, which is why it runs here
        // before the view is returned.
        this.window.requestFeature(Window.FEATURE_NO_TITLE);
        // 80 is Gravity.BOTTOM; with the transparent background and the MATCH_PARENT width set in
        // onStart, the dialog spans the bottom edge.
        this.window.setGravity(80);
        this.window.getAttributes().windowAnimations = R.style.DialogShareAnimation;
        this.window.setBackgroundDrawable(new ColorDrawable(0));

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        this.prefs = preferences;

        // The counter moves from 0 to 1 to 2 on successive showings and then stays at 2, which
        // tells the first, second and later showings apart.
        int prefShow = preferences.getInt("may_show_dialog_def_browser", 0);
        if (prefShow == 0) {
            this.prefs.edit().putInt("may_show_dialog_def_browser", 1).apply();
        } else if (prefShow == 1) {
            this.prefs.edit().putInt("may_show_dialog_def_browser", 2).apply();
        }
        // 604800000 ms is seven days.
        this.prefs.edit().putLong("next_time_show_dialog_def_browser", System.currentTimeMillis() + 604800000).apply();

        View view = inflater.inflate(R.layout.dialog_fragment_def_browser, null);
        view.findViewById(R.id.closeDialog).setOnClickListener(this);
        view.findViewById(R.id.btnContinue).setOnClickListener(this);

        appContext = getActivity().getApplicationContext();
        Drawable continueDrawable = ContextCompat.getDrawable(appContext, R.drawable.selector_btn_blue_simple);
        // SRC_ATOP tints the button drawable with the toolbar color while keeping its shape.
        continueDrawable.setColorFilter(StyleManager.getInstance(appContext).getToolbarColor(), PorterDuff.Mode.SRC_ATOP);
        view.findViewById(R.id.btnContinue).setBackground(continueDrawable);
        return view;
    }

    @Override
    public final void onStart() {
        super.onStart();

        // Runs after super.onStart, which shows the dialog, so the full width applies to the shown
        // window; it relies on window having been set in onCreateView.
        WindowManager.LayoutParams layoutParams = this.window.getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        this.window.setAttributes(layoutParams);
    }


    @Override
    public final void onClick(View view) {
        int id = view.getId();
        if (id == R.id.closeDialog) {
            // 2592000000 ms is thirty days, replacing the seven-day delay set when the dialog
            // opened.
            this.prefs.edit().putLong("next_time_show_dialog_def_browser", System.currentTimeMillis() + 2592000000L).apply();
            getDialog().dismiss();
        } else if (id == R.id.btnContinue) {
            openDefaultBrowserSettings(getActivity(), true);
            getDialog().dismiss();
        }
    }
}
