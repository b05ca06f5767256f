/*
 * Turns a tapped row of the image menu into its action: showing the image URL or an image-search
 * URL in the link menu, copying or sharing the URL, sharing the image, downloading it as a
 * background, or asking for storage permission. Every branch except positions 5 and 6 closes the
 * dialog afterwards.
 */
package app.handlers;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import app.ui.MultiAdapter;
import fenromex.msearch.R;
import fenromex.msearch.data.item.ReadingItem;
import fenromex.msearch.ui.activity.ActivityWithAnimation;
import fenromex.msearch.ui.fragments.ImageContextMenuDialogFragment;
import fenromex.msearch.ui.fragments.LinkMenuFragment;
import fenromex.msearch.ui.fragments.ShareImageDialogFragment;
import fenromex.msearch.util.helpers.ImageSearchClient;
import fenromex.msearch.util.helpers.IntentHelper;
import fenromex.msearch.util.helpers.ToastHelper;

/**
 * Item clicks of the image long-press menu. Positions follow the item list built in
 * ImageContextMenuDialogFragment.onCreateDialog. Save and wallpaper leave the dialog open until
 * StorageGrantedTask has started the download.
 */
public final class ImageMenuClickListener implements AdapterView.OnItemClickListener {
    public final ImageContextMenuDialogFragment dialog;

    public ImageMenuClickListener(ImageContextMenuDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ImageContextMenuDialogFragment dialog = this.dialog;
        switch (position) {
            case 0:
                LinkMenuFragment.showLinkMenuFrom(dialog.imageUrl, true, dialog.activity, "image_dialog");
                break;
            case 1:
                new MultiAdapter(dialog.appContext).setClipboardText("picture_url", dialog.imageUrl);
                ToastHelper.showToast(R.string.PBURLHasBeenCopied, Toast.LENGTH_SHORT, dialog.activity);
                break;
            case 2:
                new IntentHelper(dialog.activity).shareReadingItemToApps(new ReadingItem(dialog.shareText, dialog.imageUrl, ""), false);
                break;
            case 3:
                dialog.shareImage();
                break;
            case 4:
                LinkMenuFragment.showLinkMenuFrom(ImageSearchClient.buildSearchUrl(dialog.activity, dialog.imageUrl), true, dialog.activity, "image_dialog");
                break;
            case 5:
            case 6:
                // Position 6 sets the flag and position 5 clears it, so the later storage step
                // knows which of the two rows was tapped.
                dialog.shareRequested = position == 6;
                // When the host activity is not an ActivityWithAnimation, no permission is
                // requested and the dialog simply stays open.
                if (dialog.activity instanceof ActivityWithAnimation) {
                    ((ActivityWithAnimation) dialog.activity).requestStoragePermission(8, new StorageGrantedTask(dialog, 2));
                }
                // Returning skips dismissDialog, so the dialog stays alive for the permission
                // result.
                return;
            case 7:
                ShareImageDialogFragment.downloadBackgroundImage(dialog.appContext, dialog.imageUrl, false);
                break;
        }
        // Positions outside 0 to 7 match no case and only close the dialog.
        dialog.dismissDialog();
    }
}
