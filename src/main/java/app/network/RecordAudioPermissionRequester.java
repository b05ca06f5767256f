/*
 * Requests the record-audio permission for the player's activity with request code 85 as soon as
 * the listened dialog is dismissed, so the system prompt follows the dialog. The result comes back
 * through that activity's permission-result callback under that code.
 */
package app.network;

import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

public final class RecordAudioPermissionRequester implements DialogInterface.OnDismissListener {
    public final FullscreenChromeClient player;
    public final int requestCode;
    public final String permission;

    public RecordAudioPermissionRequester(FullscreenChromeClient player) {
        this.player = player;
        this.requestCode = 85;
        this.permission = "android.permission.RECORD_AUDIO";
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        ActivityCompat.requestPermissions(this.player.activity, new String[]{this.permission}, this.requestCode);
    }
}
