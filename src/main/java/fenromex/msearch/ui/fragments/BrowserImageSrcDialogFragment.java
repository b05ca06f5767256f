/*
 * Shows a custom-layout menu for an image that is also a link, with two tab buttons that switch
 * between link actions and image actions. onCreateDialog reads image_url, arg_link_url and
 * arg_activity_type, derives fileName, and wires every button to this fragment's onClick. onClick
 * dispatches by view id: image actions reuse the BrowserImageAbstract helpers, link actions go to
 * BrowserLinkDialogFragment's static helpers for opening and title fetching, and the two tab
 * buttons toggle which group is visible. The link tab is selected at start.
 */
package fenromex.msearch.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import util.ClipboardHelper;
import util.ImageDownloadTask;
import util.VideoIntents;

import fenromex.msearch.R;
import fenromex.msearch.data.item.ReadingItem;
import fenromex.msearch.ui.activity.ActivitySearchEngine;

/**
 * вывод диалога сохранения картинки
 *
 */
public class BrowserImageSrcDialogFragment extends BrowserImageAbstract implements View.OnClickListener {

	/**
	 * Image action buttons, hidden on the link tab and shown on the image tab.
	 */
	private View btnCopyImage;
	private View btnImageWallPaper;
	private View btnSaveImage;
	private View btnShareImage;

	/**
	 * Open in new tab keeps its visibility on both tabs; open in background belongs to the link
	 * group.
	 */
	private View btnOpenLinkTab;
	private View btnOpenLinkInBack;


	/**
	 * Target of the link actions, read from arg_link_url.
	 */
	private String linkUrl;
	/**
	 * Created in onCreateDialog and handed to the title-fetch callbacks for copying.
	 */
	private ClipboardHelper clipboard;

	private View btnCopyLink;
	private View btnCopyLinkTitle;
	private View btnShareLink;
	private View btnReadingLink;
	private View btnSharePicture;
	private View btnImageInBack;
	/**
	 * Tab buttons; the selected state of btnImageLink decides which URL btnLinkOpenTab opens.
	 */
	private View btnLink;
	private View btnImageLink;
	/**
	 * Passed on to fetchPageTitle, where BrowserLinkDialogFragment$2$1 treats 0 as an
	 * ActivitySearchEngine host and 1 as an ActivitySearchResult host.
	 */
	private int activityType;

	public BrowserImageSrcDialogFragment() {
	}

	@Override
	public final Dialog onCreateDialog() {

		activity = getActivity();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		final LayoutInflater inflater = activity.getLayoutInflater();
		// Inflated with a null parent because AlertDialog supplies the container through setView.
		View dialoglayout = inflater.inflate(R.layout.dialog_fragment_image_src, null);

		//утанавливаем соответствуюшие поля
		Bundle args = getArguments();
		imageUrl = args.getString("image_url");
		linkUrl = args.getString("arg_link_url");
		// getInt yields 0 when the key is absent.
		activityType = args.getInt("arg_activity_type");

		// тащим имя файла из ссылки
		fileName = Uri.parse(imageUrl).getLastPathSegment();
		// Uses the same timestamp prefix as the list dialog, so both variants produce names of the
		// same form.
		fileName = System.currentTimeMillis() + "_" + fileName;

		// Built from the application context so that title callbacks finishing after the dialog
		// closes can still use it.
		clipboard = new ClipboardHelper(
				activity.getApplicationContext());
		// привязываем кнопоки картинки
		btnCopyImage = dialoglayout.findViewById(R.id.btnImageCopy);
		btnCopyImage.setOnClickListener(this);
		btnShareImage = dialoglayout.findViewById(R.id.btnImageShare);
		btnShareImage.setOnClickListener(this);
		btnSaveImage = dialoglayout.findViewById(R.id.btnImageSave);
		btnSaveImage.setOnClickListener(this);
		btnImageWallPaper = dialoglayout.findViewById(R.id.btnImageWallPaper);
		btnImageWallPaper.setOnClickListener(this);

		btnImageInBack = dialoglayout.findViewById(R.id.btnImageInBack);
		btnImageInBack.setOnClickListener(this);

		// привязываем кнопоки линка
		btnOpenLinkTab = dialoglayout.findViewById(R.id.btnLinkOpenTab);
		btnOpenLinkTab.setOnClickListener(this);
		btnOpenLinkInBack = dialoglayout.findViewById(R.id.btnLinkOpenInBack);
		btnOpenLinkInBack.setOnClickListener(this);

		btnCopyLink = dialoglayout.findViewById(R.id.btnLinkCopy);
		btnCopyLink.setOnClickListener(this);
		btnCopyLinkTitle = dialoglayout.findViewById(R.id.btnLinkCopyTitle);
		btnCopyLinkTitle.setOnClickListener(this);

		btnReadingLink = dialoglayout.findViewById(R.id.btnLinkReading);
		btnReadingLink.setOnClickListener(this);

		btnShareLink = dialoglayout.findViewById(R.id.btnLinkShare);
		btnShareLink.setOnClickListener(this);


		//привязываем кнопку картинки
		btnSharePicture = dialoglayout.findViewById(R.id.btnPictureShare);
		btnSharePicture.setOnClickListener(this);

		// привязываем кнопоки переключения
		btnLink = dialoglayout.findViewById(R.id.btnLink);
		btnLink.setOnClickListener(this);
		btnImageLink= dialoglayout.findViewById(R.id.btnImageLink);
		btnImageLink.setOnClickListener(this);
		// Only the selected state is set here; which buttons show at start comes from the layout.
		btnLink.setSelected(true);

		builder.setView(dialoglayout);
		return builder.create();
	}

	@Override
	public void onClick(View v) {
        // Switching on R.id values needs them to be compile-time constants.
        switch (v.getId()) {
            case R.id.btnLinkOpenTab: {
                // Opens the image when the image tab is selected and the link otherwise, always in
                // a new foreground tab.
                openLink(true, btnImageLink.isSelected() ? imageUrl : linkUrl);
                break;
            }
            case R.id.btnLinkOpenInBack: {
                // Always opens linkUrl, with newTab false, so the tab is added without switching
                // to it.
                openLink(false, linkUrl);
                break;
            }
            case R.id.btnLinkCopy: {
                clipboard.copy("site_url", linkUrl);
                Toast.makeText(activity, R.string.PBURLHasBeenCopied,
                        Toast.LENGTH_SHORT).show();
                dismissDialog();
                break;
            }
            case R.id.btnImageCopy: {
                clipboard.copy("picture_url", imageUrl);
                Toast.makeText(activity, R.string.PBURLHasBeenCopied,
                        Toast.LENGTH_SHORT).show();
                dismissDialog();
                break;
            }
            // This button adds the image to the reading list through VideoIntents under the
            // timestamped file name, then cancels the dialog directly.
            case R.id.btnImageShare: {
                new VideoIntents(activity).addToReadingList(
                        new ReadingItem(fileName, imageUrl, ""), false);
                dialog.cancel();
                break;
            }
            // Save and wallpaper keep the dialog open, and applyPendingAction closes it after the
            // permission step.
            case R.id.btnImageSave: {
                requestSave();
                break;
            }
            case R.id.btnImageWallPaper: {
                requestWallpaper();
                break;
            }
            case R.id.btnPictureShare: {
                shareImage();
                dismissDialog();
                break;
            }
            // Same call as downloadImage(context, url, false): it stores msearch_back.jpg with
            // mode 2 and leaves the dialog open.
            case R.id.btnImageInBack: {
                // Вызываем метод для загрузки
                ImageDownloadTask downloadTask = new ImageDownloadTask();
                downloadTask.execute(imageUrl, "msearch_back.jpg", activity.getApplicationContext(), activity.getApplicationContext().getFilesDir(), 2, 1);
                break;
            }
            // The three title actions fetch the page title in the background. Mode 1 adds the page
            // through VideoIntents, 0 copies the title and 2 builds a categorised reading item.
            // The dialog can close at once because the callback keeps its own activity and
            // clipboard.
            case R.id.btnLinkShare: {
                BrowserLinkDialogFragment.fetchPageTitle(linkUrl, 1, activity,
                        clipboard, activityType);
                dismissDialog();
                break;
            }
            case R.id.btnLinkCopyTitle: {
                BrowserLinkDialogFragment.fetchPageTitle(linkUrl, 0, activity,
                        clipboard, activityType);
                dismissDialog();
                break;
            }
            case R.id.btnLinkReading: {
                BrowserLinkDialogFragment.fetchPageTitle(linkUrl, 2, activity,
                        clipboard, activityType);
                dismissDialog();
                break;
            }
            // Link tab: hides the six image buttons and shows the five link-only buttons.
            case R.id.btnLink: {
                btnLink.setSelected(true);
                btnImageLink.setSelected(false);
                btnCopyImage.setVisibility(View.GONE);
                btnShareImage.setVisibility(View.GONE);
                btnSaveImage.setVisibility(View.GONE);
                btnImageWallPaper.setVisibility(View.GONE);
                btnImageInBack.setVisibility(View.GONE);
                btnSharePicture.setVisibility(View.GONE);
                btnOpenLinkInBack.setVisibility(View.VISIBLE);
                btnCopyLinkTitle.setVisibility(View.VISIBLE);
                btnCopyLink.setVisibility(View.VISIBLE);
                btnReadingLink.setVisibility(View.VISIBLE);
                btnShareLink.setVisibility(View.VISIBLE);
                break;
            }
            // Image tab: the reverse of the link tab, so any new button must be added to both
            // branches to toggle correctly.
            case R.id.btnImageLink: {
                btnLink.setSelected(false);
                btnImageLink.setSelected(true);
                btnOpenLinkInBack.setVisibility(View.GONE);
                btnCopyLinkTitle.setVisibility(View.GONE);
                btnCopyLink.setVisibility(View.GONE);
                btnReadingLink.setVisibility(View.GONE);
                btnShareLink.setVisibility(View.GONE);
                btnCopyImage.setVisibility(View.VISIBLE);
                btnShareImage.setVisibility(View.VISIBLE);
                btnSaveImage.setVisibility(View.VISIBLE);
                btnImageWallPaper.setVisibility(View.VISIBLE);
                btnImageInBack.setVisibility(View.VISIBLE);
                btnSharePicture.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

	/**
	 * Inside ActivitySearchEngine the URL is added as a tab. Elsewhere a new ActivitySearchEngine
	 * is started with search_engine_url and newTab has no effect.
	 */
	private void openLink(boolean newTab, String url) {
		if (activity instanceof ActivitySearchEngine) {
			BrowserLinkDialogFragment.openInBrowserTab(
					(ActivitySearchEngine) activity, url, newTab);
		} else {
			Intent i = new Intent(activity,
					ActivitySearchEngine.class);
			i.putExtra("search_engine_url", url);
			startActivity(i);
		}
		dismissDialog();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Lets a touch outside close the dialog and gives its window the download animation style.
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.windowAnimations = R.style.DialogDownloadAnimation;

		return super.onCreateView(inflater,container,savedInstanceState);
	}
}
