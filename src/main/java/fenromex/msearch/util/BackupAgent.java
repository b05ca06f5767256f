/*
 * Backup agent that leaves all backup work to BackupAgentHelper. It records two events as
 * AppSettings flags: a backup that went over quota, and a finished restore.
 */
package fenromex.msearch.util;

import android.app.backup.BackupAgentHelper;
import android.app.backup.FullBackupDataOutput;

import java.io.IOException;

import fenromex.msearch.util.helpers.AppSettings;

public class BackupAgent extends BackupAgentHelper {

    @Override
    public final void onQuotaExceeded(long backupDataBytes, long quotaBytes) {
        super.onQuotaExceeded(backupDataBytes, quotaBytes);
        // Exceptions from the settings store are swallowed so they do not reach the backup
        // framework; with no application context, nothing is recorded.
        try {
            if (getApplicationContext() != null) {
                AppSettings.getInstance(getApplicationContext()).setBackupLimit(true);
            }
        } catch (Exception e) {
            // nothing
        }
    }

    @Override
    public final void onRestoreFinished() {
        super.onRestoreFinished();
        try {
            if (getApplicationContext() != null) {
                AppSettings.getInstance(getApplicationContext()).setBackupRestore(true);
            }
        } catch (Exception e) {
            // nothing
        }
    }

    @Override
    public final void onFullBackup(FullBackupDataOutput data) throws IOException {
        super.onFullBackup(data);
    }
}
