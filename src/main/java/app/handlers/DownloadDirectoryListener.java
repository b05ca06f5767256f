/*
 * Saves a chosen download folder when its toggle is switched on; switching it off does nothing. A
 * path that ImageFiles reports as external storage is saved as given. Any other path gets a
 * "Download" subfolder, created if missing, and that subfolder is used when it already exists or
 * mkdir succeeds. Each save writes pref_download_url, updates the shown path and reports the
 * change.
 */
package app.handlers;

import android.content.Context;
import android.widget.CompoundButton;

import java.io.File;

import app.download.ImageFiles;
import fenromex.msearch.ui.activity.ActivityAnalitics;
import fenromex.msearch.ui.activity.ActivitySettingsDownload;

public final class DownloadDirectoryListener implements CompoundButton.OnCheckedChangeListener {
    public final int analyticsFlag;
    public final String path;
    public final ActivitySettingsDownload download;

    public DownloadDirectoryListener(ActivitySettingsDownload activitySettingsDownload, String str, int i) {
        download = activitySettingsDownload;
        path = str;
        analyticsFlag = i;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        if (z) {
            ActivitySettingsDownload activitySettingsDownload = download;
            Context context = activitySettingsDownload.context;
            String str2 = path;
            if (!ImageFiles.isExternalStoragePath(context, str2)) {
                File file = new File(str2, "Download");
                if (!file.exists()) {
                    // If mkdir fails, the base path is kept and still saved, for example "/x"
                    // instead of "/x/Download".
                    if (file.mkdir()) {
                        str2 = file.getPath();
                    }
                } else {
                    str2 = file.getPath();
                }
                activitySettingsDownload.preferences.edit().putString("pref_download_url", str2).apply();
                activitySettingsDownload.updatePathText(str2);
                // Any non-zero analyticsFlag is reported as true, and 0 as false.
                ActivityAnalitics.reportDownloadsFolderChanged(analyticsFlag != 0);
                return;
            }
            activitySettingsDownload.preferences.edit().putString("pref_download_url", str2).apply();
            activitySettingsDownload.updatePathText(str2);
            ActivityAnalitics.reportDownloadsFolderChanged(analyticsFlag != 0);
        }
    }
}
