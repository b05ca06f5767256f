/*
 * Dialog button listener that, for type 0, opens the system app details screen of the downloads
 * provider package; any other type does nothing.
 */
package fenromex.msearch.util.helpers;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import app.data.DownloadHelper;

public final class OpenSettingsClickListener implements DialogInterface.OnClickListener {
    public final int type;
    public final DownloadHelper contextHolder;

    public OpenSettingsClickListener(DownloadHelper contextHolder, int type){
        this.type = type;
        this.contextHolder = contextHolder;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch(type) {
            case 0:
                try {
                    // The context comes from the DownloadHelper field cast to Context; NEW_TASK
                    // lets it start the screen even from a context that is not an activity. Any
                    // failure, such as no screen able to handle the intent, is ignored.
                    Context context = (Context) contextHolder.context;
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", "com.android.providers.downloads", null);
                    intent.setData(uri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (Exception ignored) {
                }
                return;
            default:
                return;
        }
    }
}
