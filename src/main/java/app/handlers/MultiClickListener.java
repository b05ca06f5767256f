/*
 * One click listener shared by many screens: the action code decides which type the target is cast
 * to and what the click does. Several branches hide an error layout and reload a web view; others
 * show the current URL, request extension info, refresh the host activity, cancel a share dialog,
 * clear history, or pass the click to the fullscreen chrome client. The target's type must match
 * its action, or the cast throws ClassCastException.
 */
package app.handlers;

import android.view.View;
import android.widget.Toast;

import fenromex.msearch.ui.activity.ActivitySearchResult;
import fenromex.msearch.ui.activity.BrowserActivity;
import fenromex.msearch.ui.fragments.ActivateNotificationDialog;
import fenromex.msearch.ui.fragments.BaseNewsFeedFragment;
import fenromex.msearch.ui.fragments.HistoryViewHolder;
import fenromex.msearch.ui.fragments.Refreshable;
import fenromex.msearch.ui.fragments.ShareAppsAdapter;
import fenromex.msearch.ui.fragments.VisualHistoryAdapter;
import fenromex.msearch.ui.fragments.WebDialogFragment;
import fenromex.msearch.ui.fragments.WidgetFragment;
import fenromex.msearch.util.helpers.ExtensionManager;
import fenromex.msearch.util.helpers.ToastHelper;
import app.network.FullscreenChromeClient;

final public class MultiClickListener implements View.OnClickListener {

    public final Object target;
    public final int action;

    public MultiClickListener(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    final public void onClick(View v) {
        switch (action) {
            case 0:
                ActivitySearchResult activity = (ActivitySearchResult) target;
                ToastHelper.showToast(activity.appContext, activity.webView.getUrl(), Toast.LENGTH_LONG);
                break;
            case 1:
                BrowserActivity browserActivity = (BrowserActivity) target;
                browserActivity.webView.reload();
                break;
            case 2:
                // The holder reaches its adapter, and through the adapter's fragment it reaches
                // the host activity and that activity's fragment manager.
                EmptyHistoryViewHolder holder = (EmptyHistoryViewHolder) target;
                HistoryAdapter adapter = holder.adapter;
                ExtensionManager.requestExtensionInfo(adapter.fragment.getActivity(), adapter.fragment.getActivity().getSupportFragmentManager());
                break;
            case 3:
                ActivateNotificationDialog dialog = (ActivateNotificationDialog) target;
                // The dialog is refreshed and dismissed only when its host implements Refreshable;
                // otherwise the click does nothing and the dialog stays open.
                if (dialog.getActivity() instanceof Refreshable) {
                    ((Refreshable) dialog.getActivity()).refresh();
                    dialog.dismiss();
                }
                break;
            case 4:
                HistoryViewHolder historyViewHolder = (HistoryViewHolder) target;
                // The holder's data field must hold a ShareAppsAdapter here. cancel() closes the
                // dialog as a cancel, so any cancel listener runs before the dismiss.
                ShareAppsAdapter recyclerAdapter = (ShareAppsAdapter) historyViewHolder.data;
                recyclerAdapter.fragment.dialog.cancel();
                break;
            case 5:
                WebDialogFragment webDialogFragment = (WebDialogFragment) target;
                // Hides the error layout first so that the reloaded page shows in its place.
                webDialogFragment.errorLayout.setVisibility(View.GONE);
                webDialogFragment.webView.reload();
                break;
            case 6:
                BaseNewsFeedFragment browserNewsFeedFragment = (BaseNewsFeedFragment) target;
                browserNewsFeedFragment.errorLayout.setVisibility(View.GONE);
                browserNewsFeedFragment.webView.reload();
                // Unlike the action 5 branch, this one also shows the loading layout while the
                // page reloads.
                browserNewsFeedFragment.loadingLayout.setVisibility(View.VISIBLE);
                break;
            case 7:
                VisualHistoryAdapter historyAdapter = (VisualHistoryAdapter) target;
                historyAdapter.fragment.historyActivity.clearHistory();
                break;
            case 8:
                WidgetFragment fragment = (WidgetFragment) target;
                fragment.container.setVisibility(View.GONE);
                fragment.webView.reload();
                break;
            default:
                // Any action above 8 treats the target as the fullscreen chrome client and hands
                // it to the static handler.
                FullscreenChromeClient.onPipClicked((FullscreenChromeClient) target);
                break;
        }
    }
}
