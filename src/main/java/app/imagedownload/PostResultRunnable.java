package app.imagedownload;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

import fenromex.msearch.R;
import fenromex.msearch.ui.activity.NewMainActivity;
import fenromex.msearch.util.helpers.StyleManager;
import fenromex.msearch.util.helpers.ToastHelper;
import gb.BackgroundRequestEvent;

/**
 * Posted to the main thread when an ImageDownloadTask has finished (mode 11). What follows
 * depends on the task's save mode: 0 saved to Downloads and 1 also set as the wallpaper (a toast
 * either way), 2 and 3 the main-screen background (3 then returns to the main screen), 4 shared.
 * Nothing happens once the weakly held context is gone.
 */
public final class PostResultRunnable implements Runnable {
    public final ImageDownloadTask task;
    public final int mode;

    public PostResultRunnable(ImageDownloadTask task, int mode) {
        this.task = task;
        this.mode = mode;
    }

    @Override
    public final void run() {
        Context context = (Context) task.contextRef.get();
        if (context == null)
            return;
        switch (task.mode) {
            case 2:
            case 3:
                if (task.succeeded) {
                    // The posted BackgroundChangedEvent makes the main screen load msearch_back.jpg.
                    StyleManager.getInstance(context.getApplicationContext()).setBackCode(2, true);
                    if (task.mode == 3) {
                        Intent intent = new Intent(context, NewMainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    }
                } else {
                    BackgroundRequestEvent event = new BackgroundRequestEvent();
                    event.mode = 2;
                    EventBus.getDefault().post(event);
                }
                return;
            case 4:
                if (task.succeeded) {
                    Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider",
                            new File(task.directory, task.fileName));
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("image/*");
                    share.putExtra(Intent.EXTRA_STREAM, uri);
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Intent chooser = Intent.createChooser(share, context.getString(R.string.AMSharePicture));
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(chooser);
                } else {
                    ToastHelper.showRes(R.string.LoadFileFail, 0, context);
                }
                return;
            case 1:
                ToastHelper.showRes(task.succeeded ? R.string.AMImgAppBackgroundSuccess : R.string.AMImgDesktopBackgroundFail, 0, context);
                return;
            default:
                ToastHelper.showRes(task.succeeded ? R.string.SaveBookmarkFileDownloaded : R.string.LoadFileFail, 0, context);
        }
    }
}
