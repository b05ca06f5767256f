/*
 * Turns a tap on the main menu into an action on the NewMainActivity that built the menu, using
 * that activity's preferences, its private-mode profile and the shared StyleManager. Each handled
 * item runs its action, sends a click report to ActivityAnalitics, and returns true. Any other
 * item id returns false. The exit item clears data and turns private mode off before it posts
 * CloseScreenEvent.
 */
package b3;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import org.greenrobot.eventbus.EventBus;

import events.CloseScreenEvent;
import fenromex.msearch.R;
import fenromex.msearch.data.item.rest.AppInfo;
import fenromex.msearch.ui.activity.ActivityAnalitics;
import fenromex.msearch.ui.activity.NewMainActivity;
import fenromex.msearch.ui.fragments.ColorChooserDialog;
import fenromex.msearch.ui.fragments.IncognitoDialogFragment;
import fenromex.msearch.ui.fragments.NightModeDialogFragment;
import fenromex.msearch.ui.fragments.ShareAppFragment;
import fenromex.msearch.util.helpers.HistoryAddMode;
import fenromex.msearch.util.helpers.StringUtils;
import fenromex.msearch.util.helpers.StyleManager;
import fenromex.msearch.util.helpers.VisualHistory;

/**
 * The main menu (R.menu.main_settings) of the settings button. nightModeOn is the night mode
 * state when the menu was built: the night item then reads "Day" and turns it off.
 */
public final class MenuClickListener implements PopupMenu.OnMenuItemClickListener {
    public final NewMainActivity activity;
    public final boolean nightModeOn;
    public final PopupMenu menu;

    public MenuClickListener(NewMainActivity activity, boolean nightModeOn, PopupMenu menu) {
        this.activity = activity;
        this.nightModeOn = nightModeOn;
        this.menu = menu;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        NewMainActivity activity = this.activity;
        Context appContext = activity.getApplicationContext();
        SharedPreferences prefs = activity.prefs;
        int id = item.getItemId();
        if (id == R.id.menuIncognito) {
            // The explanation comes first until the user has seen it; then the menu toggles.
            if (prefs.getBoolean("show_incognito_dialog", true) && !activity.webProfile.privateMode) {
                IncognitoDialogFragment.showIncognitoDialog(activity);
            } else {
                activity.togglePrivateMode();
            }
            ActivityAnalitics.reportMainMenuClick("incognito");
        } else if (id == R.id.menu_settings) {
            activity.openSettings();
            ActivityAnalitics.reportMainMenuClick("settings");
        } else if (id == R.id.menu_exit) {
            // The same clearing as leaving by back, then every screen closes.
            if (!NewMainActivity.clearApplicationData(appContext, true)
                    && prefs.getBoolean("pref_clear_history_after_exit", false)) {
                VisualHistory.getInstance(appContext).clear();
            }
            if (activity.webProfile.privateMode) {
                activity.webProfile.setPrivateMode(false);
            }
            ActivityAnalitics.reportMainMenuClick("exit");
            // The event is posted last, after clearing, leaving private mode and reporting, so
            // those steps run before any screen closes.
            EventBus.getDefault().post(new CloseScreenEvent());
        } else if (id == R.id.menu_share) {
            ActivityAnalitics.reportMainMenuClick("recommend");
            new ShareAppFragment().show(activity.getSupportFragmentManager(), "DialogFragmentChooseShareApp");
        } else if (id == R.id.menu_addon) {
            // The widgets page opens on its extensions section.
            activity.returnHome(4, true);
            ActivityAnalitics.reportMainMenuClick("addon");
        } else if (id == R.id.menu_back_image) {
            // The backgrounds gallery page of the server, or the built-in one.
            AppInfo appInfo = activity.appInfoStore.appInfo;
            // A missing AppInfo or an empty backgrounds_url both fall back to the string resource.
            String url = appInfo != null ? appInfo.backgrounds_url : null;
            if (StringUtils.isEmpty(url)) {
                url = appContext.getString(R.string.AMImgAppBackgroundImageLink);
            }
            activity.performSearch(url, HistoryAddMode.No, false, null);
            ActivityAnalitics.reportMainMenuClick("background_web");
        } else if (id == R.id.menu_back_gallery) {
            // The picked image comes back to onActivityResult (request 15).
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            // The menu item's own title is used as the chooser title.
            activity.startActivityForResult(Intent.createChooser(intent, item.getTitle()), 15);
            ActivityAnalitics.reportMainMenuClick("background_gallery");
        } else if (id == R.id.menu_back_black) {
            StyleManager style = StyleManager.getInstance(appContext);
            // Code 1 is black, 0 is white and 2 is a stored image. Choosing the background already
            // in use skips setBackCode, but the click is still reported.
            if (style.backCode != 1) {
                style.setBackCode(1, true);
            }
            ActivityAnalitics.reportMainMenuClick("background_black");
        } else if (id == R.id.menu_back_white) {
            StyleManager style = StyleManager.getInstance(appContext);
            if (style.backCode != 0) {
                style.setBackCode(0, true);
            }
            ActivityAnalitics.reportMainMenuClick("background_white");
        } else if (id == R.id.menu_icons_standard || id == R.id.menu_icons_pillow || id == R.id.menu_icons_circle) {
            // Icon styles: 0 standard, 1 pillow, 2 circle.
            int style = id == R.id.menu_icons_pillow ? 1 : id == R.id.menu_icons_circle ? 2 : 0;
            NewMainActivity.setBookmarkIconStyle(prefs, style);
            ActivityAnalitics.reportMainMenuClick("icons_style");
        } else if (id == R.id.menuQrCode) {
            ActivityAnalitics.reportMainMenuClick("qr");
            ActivityAnalitics.reportQrCodeButtonTap("menu");
            activity.openQrCode();
        } else if (id == R.id.menu_changeColor) {
            ColorChooserDialog.showColorDialog(activity);
            ActivityAnalitics.reportMainMenuClick("setcolor");
        } else if (id == R.id.menuNightMode) {
            // nightModeOn was captured when the menu was built. Turning night mode off happens at
            // once, while turning it on goes through the dialog, with "main" as its source.
            if (nightModeOn) {
                StyleManager.getInstance(appContext).setNightMode(appContext, false, true);
                ActivityAnalitics.reportNightmodeOff("main");
            } else {
                NightModeDialogFragment.show(activity, "main");
            }
            ActivityAnalitics.reportMainMenuClick("nightmode");
        } else {
            // Submenu headers open their submenu.
            return false;
        }
        // Every handled branch ends here, so the tap counts as consumed.
        return true;
    }
}
