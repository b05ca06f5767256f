/*
 * Completes the installation of an extension. It shows the success toast and posts a SavePageEvent
 * with the extension's action on the default EventBus. When openSuccessUrl is set and the
 * extension has a success_url, it also opens that URL.
 */
package fenromex.msearch.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import events.SavePageEvent;
import fenromex.msearch.R;
import fenromex.msearch.data.item.rest.Extension;
import fenromex.msearch.ui.activity.ActivitySearchEngine;
import fenromex.msearch.util.helpers.ToastHelper;
import org.greenrobot.eventbus.EventBus;

public final class ExtensionSetupRunnable implements Runnable {

    public final Context context;
    public final Extension extension;
    public final boolean openSuccessUrl;
    public final Activity activity;

    public ExtensionSetupRunnable(Context context, Extension extension, boolean openSuccessUrl, FragmentActivity activity) {
        this.context = context;
        this.extension = extension;
        this.openSuccessUrl = openSuccessUrl;
        this.activity = activity;
    }

    @Override
    public final void run() {
        int i = SetupExtensionDialog.ZERO;
        ToastHelper.showMessage(context, context.getString(R.string.DialogSetupExtensionSuccess), 0);
        EventBus.getDefault().post(new SavePageEvent(extension.action));
        // A null or empty success_url skips opening entirely, whatever openSuccessUrl says.
        if (!TextUtils.isEmpty(extension.success_url)) {
            if (openSuccessUrl) {
                boolean openInNewActivity = true;
                // The URL loads in place only when the activity is an ActivitySearchEngine with a
                // current tab. Any other activity, or one without a tab, starts a new
                // ActivitySearchEngine with the URL under search_engine_url.
                if (activity instanceof ActivitySearchEngine) {
                    BaseWebFragment current = ((ActivitySearchEngine) activity).currentTab;
                    if (current != null) {
                        openInNewActivity = false;
                        current.webView.loadUrl(extension.success_url);
                    }
                }
                if (openInNewActivity) {
                    Intent in = new Intent(activity, ActivitySearchEngine.class);
                    in.putExtra("search_engine_url", extension.success_url);
                    activity.startActivity(in);
                }
            }
        }
    }
}
