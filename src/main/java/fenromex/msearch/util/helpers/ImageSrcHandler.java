/*
 * Receives messages that carry an image address and, on the main thread, opens an ImageLinkDialog
 * for it over the activity it was created for. The activity is held weakly so a queued message
 * does not keep a destroyed activity alive. Messages that arrive after the activity is gone or
 * finishing are dropped.
 */
package fenromex.msearch.util.helpers;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;

import fenromex.msearch.ui.fragments.ImageLinkDialog;

public final class ImageSrcHandler extends Handler {
    public final WeakReference<FragmentActivity> activityRef;
    public final int activityType;

    public ImageSrcHandler(FragmentActivity activity, int activityType) {
        // Binding to the main looper lets handleMessage touch fragments whichever thread sends the
        // message.
        super(Looper.getMainLooper());
        this.activityRef = new WeakReference<>(activity);
        this.activityType = activityType;
    }

    @Override
    public final void handleMessage(Message msg) {
        Bundle resData = msg.getData();
        String url = (String) resData.get("src");
        // Only a non-empty src opens a dialog; url is the link target and falls back to src when
        // absent or empty.
        if (url != null && !url.equals("")) {
            if (this.activityRef != null) {
                FragmentActivity activity = this.activityRef.get();
                if (activity != null && !activity.isFinishing()) {
                    String linkUrl = (String) resData.get("url");
                    if (linkUrl == null || linkUrl.equals("")) linkUrl = url;
                    ImageLinkDialog imgDialog = new ImageLinkDialog();
                    Bundle imgData = new Bundle();
                    imgData.putString("image_url", url);
                    imgData.putString("arg_link_url", linkUrl);
                    imgData.putInt("arg_activity_type", activityType);
                    imgDialog.setArguments(imgData);
                    try {
                        // show throws IllegalStateException once the fragment manager has saved
                        // its state; the dialog is then quietly not shown.
                        imgDialog.show(activity.getSupportFragmentManager(), "BrowserImageSrcDialogFragment");
                    } catch (IllegalStateException ex) {
                    }
                }
            }
        }
    }
}
