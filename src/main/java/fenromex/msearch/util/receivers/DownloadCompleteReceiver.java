package fenromex.msearch.util.receivers;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import fenromex.msearch.data.item.DownloadItem;
import fenromex.msearch.ui.fragments.DownloadFinishedDialogFragment;

/**
 * Shows the "download finished" dialog of the screen that registered it: for the system
 * DownloadManager's DOWNLOAD_COMPLETE of a download this app started (its id is in
 * DownloadFinishedDialogFragment.downloadsCache with the start time), and for the alternative
 * downloader's "org.fenromex.DOWNLOAD_END" (DownloadWorker), which carries the finished item.
 */
public class DownloadCompleteReceiver extends BroadcastReceiver {

    public final FragmentManager fragmentManager;

    public DownloadCompleteReceiver(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Settings › Downloads: "Show a dialog when a download finishes"
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_dialog_after_loading", true)) {
            return;
        }
        if ("org.fenromex.DOWNLOAD_END".equals(intent.getAction())) {
            DownloadItem downloadItem = intent.getParcelableExtra("download_item");
            if (downloadItem != null) {
                DownloadFinishedDialogFragment.show(fragmentManager, downloadItem, true);
            }
            return;
        }
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L);
        // Downloads started by other apps, or already reported, are not in the cache.
        Long startTime = (Long) DownloadFinishedDialogFragment.downloadsCache.remove(id);
        if (startTime == null) {
            return;
        }
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(id));
        if (cursor == null) {
            return;
        }
        try {
            // A failed or cancelled download shows no dialog; the system reports it.
            if (cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))
                    == DownloadManager.STATUS_SUCCESSFUL) {
                DownloadItem downloadItem = new DownloadItem(startTime,
                        cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)),
                        cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TITLE)),
                        cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_MEDIA_TYPE)),
                        cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI)));
                DownloadFinishedDialogFragment.show(fragmentManager, downloadItem, false);
            }
        } finally {
            cursor.close();
        }
    }
}
