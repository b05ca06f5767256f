/*
 * Builds a context dialog for a link that carries an image, with two tabs of actions.
 * onCreateDialog reads the image URL, link URL and activity type from the arguments, wires each
 * button to onClick and starts on the link tab; the btnLink and btnImageLink tabs then toggle
 * which set of buttons is visible. onClick routes each button: copying goes through the
 * MultiAdapter clipboard helper, opening goes through openLinkInTab, and the title-based actions
 * hand the link to LinkMenuFragment.fetchPageTitle with a mode number. The inherited imageUrl,
 * shareText and shareRequested fields are shared with the base class.
 */
package fenromex.msearch.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import app.handlers.StorageGrantedTask;
import app.ui.MultiAdapter;
import app.imagedownload.ImageDownloadTask;
import fenromex.msearch.R;
import fenromex.msearch.data.item.ReadingItem;
import fenromex.msearch.ui.activity.ActivitySearchEngine;
import fenromex.msearch.ui.activity.ActivityWithAnimation;
import fenromex.msearch.ui.activity.ActivityWithSuggest;
import fenromex.msearch.util.helpers.ImageSearchClient;
import fenromex.msearch.util.helpers.IntentHelper;
import fenromex.msearch.util.helpers.StringUtils;
import fenromex.msearch.util.helpers.ToastHelper;

public class ImageLinkDialog extends ShareImageDialogFragment implements View.OnClickListener {
    /**
     * Link target read from "arg_link_url"; used by the link-tab actions and by open-in-tab when
     * the link tab is selected.
     */
    public String linkUrl;
    /**
     * Read from "arg_activity_type" and passed unchanged to every fetchPageTitle call.
     */
    public int linkActivityType;
    public View btnImageCopy;
    public View btnImageShare;
    public View btnImageSave;
    public View btnImageWallPaper;
    public View btnImageInBack;
    public View btnPictureShare;
    public View btnPictureFind;

    public View btnLinkOpenInBack;
    public View btnLinkCopyTitle;
    public View btnLinkCopy;
    public View btnLinkReading;
    public View btnLinkShare;

    /**
     * Created with the application context in onCreateDialog; each copy action stores its text
     * through setClipboardText under its own label.
     */
    public MultiAdapter clipboardHelper;

    @Override
    public final View onCreateView(LayoutInflater inflater,
                                   ViewGroup container, Bundle savedInstanceState) {
        // onCreateDialog has already run, so getDialog() returns the AlertDialog; returning null
        // keeps that dialog's own content view instead of adding a fragment view.
        getDialog().setCanceledOnTouchOutside(true);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogDownloadAnimation;
        return null;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Get the layout inflater
        LayoutInflater inflater = activity.getLayoutInflater();
        final View contentView = inflater.inflate(R.layout.dialog_fragment_image_src, null);
        final Bundle args = getArguments();
        imageUrl = args.getString("image_url");
        linkUrl = args.getString("arg_link_url");
        this.linkActivityType = args.getInt("arg_activity_type");
        // shareText is derived from the image URL only, not from the link.
        shareText = StringUtils.getShareText(imageUrl);

        clipboardHelper = new MultiAdapter(activity.getApplicationContext());

        btnImageCopy = contentView.findViewById(R.id.btnImageCopy);
        btnImageCopy.setOnClickListener(this);
        btnImageShare = contentView.findViewById(R.id.btnImageShare);
        btnImageShare.setOnClickListener(this);
        btnImageSave = contentView.findViewById(R.id.btnImageSave);
        btnImageSave.setOnClickListener(this);
        btnImageWallPaper = contentView.findViewById(R.id.btnImageWallPaper);
        btnImageWallPaper.setOnClickListener(this);
        btnImageInBack = contentView.findViewById(R.id.btnImageInBack);
        btnImageInBack.setOnClickListener(this);
        // The open-in-tab button stays visible on both tabs, so it needs no field; onClick picks
        // its URL from whichever tab is selected.
        contentView.findViewById(R.id.btnLinkOpenTab).setOnClickListener(this);
        btnLinkOpenInBack = contentView.findViewById(R.id.btnLinkOpenInBack);
        btnLinkOpenInBack.setOnClickListener(this);
        btnLinkCopy = contentView.findViewById(R.id.btnLinkCopy);
        btnLinkCopy.setOnClickListener(this);
        btnLinkCopyTitle = contentView.findViewById(R.id.btnLinkCopyTitle);
        btnLinkCopyTitle.setOnClickListener(this);
        btnLinkReading = contentView.findViewById(R.id.btnLinkReading);
        btnLinkReading.setOnClickListener(this);
        btnLinkShare = contentView.findViewById(R.id.btnLinkShare);
        btnLinkShare.setOnClickListener(this);
        // The link tab is the starting tab, so the link-share button begins with the round
        // background that the link tab uses.
        btnLinkShare.setBackgroundResource(R.drawable.selector_btn_home_round);
        btnPictureShare = contentView.findViewById(R.id.btnPictureShare);
        btnPictureShare.setOnClickListener(this);
        btnPictureFind = contentView.findViewById(R.id.btnPictureFind);
        btnPictureFind.setOnClickListener(this);

        btnLink = contentView.findViewById(R.id.btnLink);
        btnLink.setOnClickListener(this);
        btnImageLink = contentView.findViewById(R.id.btnImageLink);
        btnImageLink.setOnClickListener(this);

        // Only the selection state is set here; visibility is not touched, so the first button set
        // is whatever the layout declares.
        btnLink.setSelected(true);
        builder.setView(contentView);
        return builder.create();
    }

    /**
     * Tab buttons: onClick always switches their selected states together with the visible button
     * set, so exactly one is selected after each switch.
     */
    public View btnLink;
    public View btnImageLink;

    /**
     * Inside ActivitySearchEngine the URL opens in a new tab with switchToTab passed on; elsewhere
     * a new ActivitySearchEngine is started with url as its extra. Either way the dialog
     * closes.
     */
    public final void openLinkInTab(String url, boolean switchToTab) {
        if (activity instanceof ActivitySearchEngine) {
            LinkMenuFragment.openInNewTab((ActivitySearchEngine) activity, url,
                    switchToTab, null, "image_link_dialog");
        } else {
            Intent intent = new Intent(activity, ActivitySearchEngine.class);
            intent.putExtra("search_engine_url", url);
            startActivity(intent);
        }
        dismiss();
    }

    @Override
    public final void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.btnImageCopy) {
            // Copies the image URL, not the link, under the label "picture_url", then confirms
            // with a toast and closes.
            clipboardHelper.setClipboardText("picture_url", imageUrl);
            ToastHelper.showToast(R.string.PBURLHasBeenCopied, Toast.LENGTH_SHORT, activity);
            dismiss();
        } else if (id == R.id.btnImageShare) {
            new IntentHelper(activity).shareReadingItemToApps(new ReadingItem(shareText, imageUrl, ""), false);
            getDialog().cancel();
        } else if (id == R.id.btnImageSave) {
            // Save and wallpaper ask for storage access with the same task and differ only in shareRequested;
            // both do nothing unless the activity is an ActivityWithSuggest, and neither closes
            // the dialog.
            shareRequested = false;
            if (getActivity() instanceof ActivityWithSuggest) {
                ActivityWithAnimation animationActivity = (ActivityWithSuggest) getActivity();
                animationActivity.requestStoragePermission(8, new StorageGrantedTask(this, 2));
            }
        } else if (id == R.id.btnImageWallPaper) {
            shareRequested = true;
            if (getActivity() instanceof ActivityWithSuggest) {
                ActivityWithAnimation animationActivity = (ActivityWithSuggest) getActivity();
                animationActivity.requestStoragePermission(8, new StorageGrantedTask(this, 2));
            }
        } else if (id == R.id.btnLinkOpenTab) {
            String url;
            // Example: with the image tab selected the image URL opens; with the link tab
            // selected, including the starting state, the link URL opens; both switch to the new
            // tab.
            if (btnImageLink.isSelected()) {
                url = imageUrl;
            } else {
                url = linkUrl;
            }
            openLinkInTab(url, true);
        } else if (id == R.id.btnLinkOpenInBack) {
            // Opens the link in a tab without switching to it.
            openLinkInTab(linkUrl, false);
        } else if (id == R.id.btnLinkCopy) {
            clipboardHelper.setClipboardText("site_url", linkUrl);
            ToastHelper.showToast(R.string.PBURLHasBeenCopied, Toast.LENGTH_SHORT, activity);
            dismiss();
        } else if (id == R.id.btnLinkCopyTitle) {
            // The three title actions differ only in the mode number: 0 for copy title, 2 for
            // reading list, 1 for share; each passes the link and activity type to fetchPageTitle
            // and closes at once without waiting for a result.
            LinkMenuFragment.fetchPageTitle(linkUrl, 0, activity, clipboardHelper, linkActivityType);
            dismiss();
        } else if (id == R.id.btnLinkReading) {
            LinkMenuFragment.fetchPageTitle(linkUrl, 2, activity, clipboardHelper, linkActivityType);
            dismiss();
        } else if (id == R.id.btnLinkShare) {
            LinkMenuFragment.fetchPageTitle(linkUrl, 1, activity, clipboardHelper, linkActivityType);
            dismiss();
        } else if (id == R.id.btnImageInBack) {
            // Gives the image URL, the file name "msearch_back.jpg" and the app's private files
            // directory to an ImageDownloadTask; the dialog stays open.
            new ImageDownloadTask(imageUrl, "msearch_back.jpg", activity.getApplicationContext(),
                    activity.getApplicationContext().getFilesDir(), 2, 1);
        } else if (id == R.id.btnLink) {
            // Switches to the link tab: hides all seven image buttons, shows the five link buttons
            // and restores the round share background; the image-tab branch below is its exact
            // mirror.
            btnLink.setSelected(true);
            btnImageLink.setSelected(false);
            btnImageCopy.setVisibility(View.GONE);
            btnImageShare.setVisibility(View.GONE);
            btnPictureFind.setVisibility(View.GONE);
            btnImageSave.setVisibility(View.GONE);
            btnImageWallPaper.setVisibility(View.GONE);
            btnImageInBack.setVisibility(View.GONE);
            btnPictureShare.setVisibility(View.GONE);
            btnLinkOpenInBack.setVisibility(View.VISIBLE);
            btnLinkCopyTitle.setVisibility(View.VISIBLE);
            btnLinkCopy.setVisibility(View.VISIBLE);
            btnLinkReading.setVisibility(View.VISIBLE);
            btnLinkShare.setVisibility(View.VISIBLE);
            btnLinkShare.setBackgroundResource(R.drawable.selector_btn_home_round);
        } else if (id == R.id.btnImageLink) {
            btnLink.setSelected(false);
            btnImageLink.setSelected(true);
            btnLinkOpenInBack.setVisibility(View.GONE);
            btnLinkCopyTitle.setVisibility(View.GONE);
            btnLinkCopy.setVisibility(View.GONE);
            btnLinkReading.setVisibility(View.GONE);
            btnLinkShare.setVisibility(View.GONE);
            btnImageCopy.setVisibility(View.VISIBLE);
            btnImageShare.setVisibility(View.VISIBLE);
            btnImageSave.setVisibility(View.VISIBLE);
            btnPictureFind.setVisibility(View.VISIBLE);
            btnImageWallPaper.setVisibility(View.VISIBLE);
            btnImageInBack.setVisibility(View.VISIBLE);
            btnPictureShare.setVisibility(View.VISIBLE);
            btnLinkShare.setBackgroundResource(R.drawable.selector_btn_home);
        } else if (id == R.id.btnPictureShare) {
            // Shares the picture through the inherited shareImage, unlike the image share button
            // above, which shares the URL as a reading item.
            shareImage();
            dismiss();
        } else if (id == R.id.btnPictureFind) {
            // Builds a search URL from the image URL through ImageSearchClient and opens it in a
            // new tab that takes focus.
            String url = ImageSearchClient.buildSearchUrl(activity, imageUrl);
            openLinkInTab(url, true);
            dismiss();
        }
    }
}
