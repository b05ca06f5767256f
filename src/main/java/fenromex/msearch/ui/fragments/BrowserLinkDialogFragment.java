/*
 * Shows the long-press menu for a link and also provides static helpers that the image dialogs
 * use. onCreateDialog reads arg_url and arg_activity_type, builds six fixed entries plus a
 * download entry for media URLs, and routes clicks to BrowserLinkDialogFragment$1. openUrl and
 * openInBrowserTab add a BrowserFragment tab to an ActivitySearchEngine host, or start that
 * activity otherwise. Background tabs play a slide animation over a screenshot, and the tab count
 * is capped by unloading an old tab. fetchPageTitle starts TitleFetchTask with a
 * BrowserLinkDialogFragment$2 callback that performs the chosen action.
 */
package fenromex.msearch.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import util.ClipboardHelper;
import util.ScreenshotHelper;
import util.TitleFetchTask;

import fenromex.msearch.R;
import fenromex.msearch.ui.activity.ActivitySearchEngine;

/**
 * вывод диалога ссылок
 * 
 */
public class BrowserLinkDialogFragment extends DialogFragmentNight {

	/**
	 * Read from arg_activity_type and used by the title callbacks to pick the host activity class.
	 */
	int activityType;
	/**
	 * Set only when the host is ActivitySearchEngine; it gates the download entry and supplies
	 * downloadHelper and webView.
	 */
	BrowserFragment browserFragment;
	FragmentActivity activity;
	private String host = "";
	/**
	 * Shared with BrowserLinkDialogFragment$1 for copying and for the title callbacks.
	 */
	ClipboardHelper clipboard;

	@Override
	public final Dialog onCreateDialog() {

		activity = getActivity();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		List<String> stringList = new ArrayList<>();

		String url;
		Bundle args = getArguments();
		url = args.getString("arg_url");
		activityType = args.getInt("arg_activity_type");
		Uri host1 = Uri.parse(url);
		// getAuthority can return null, which the check below covers.
		host = host1.getAuthority();
		// для ссылок instapaper берём хост из параметра u
		if (activityType == 0
				&& host != null
				&& host.equals("www.instapaper.com")
				&& host1.getQueryParameter("u") != null) {
			host1 = Uri.parse(host1.getQueryParameter("u"));
			host = host1.getAuthority();
		}
		// устанавливаем кнопки
		builder.setTitle(url);
		// This order fixes the indices in BrowserLinkDialogFragment$1: 0 new tab, 1 background, 2
		// copy link, 3 copy URL and title, 4 reading list, 5 share.
		stringList.add(getString(R.string.WBVOpenNewTab));
		stringList.add(getString(R.string.WBVOpenInBackground));
		stringList.add(getString(R.string.WBVCopyLink));
		stringList.add(getString(R.string.AMCopyUrlAndTitle));
		stringList.add(getString(R.string.AMAddToReadingList));
		stringList.add(getString(R.string.WBVShare));

		// инициализация deownloadhelper
		if (activity instanceof ActivitySearchEngine) {
			browserFragment = ((ActivitySearchEngine) activity).browserFragment;
		}

		// добавляем кнопку для скачивания видео
		if (!TextUtils.isEmpty(url) && browserFragment != null) {
			// Seven extensions enable the entry. endsWith is case-sensitive, so .MP4, or a query
			// string after the extension, does not match.
			if (url.endsWith(".mp4") || url.endsWith(".mp3")
					|| url.endsWith(".3gp") || url.endsWith(".3g2")
					|| url.endsWith(".avi") || url.endsWith(".mkv")
					|| url.endsWith(".flv")) {
				stringList.add(getString(R.string.WBDownloadFile));
			}
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<>(activity,R.layout
				.dialog_item, stringList);

		clipboard = new ClipboardHelper(
				activity.getApplicationContext());
		// обрабатываем нажатия на кнопки
		builder.setAdapter(adapter,
				new BrowserLinkDialogFragment$1(this, url));

		return builder.create();
	}

	/**
	 * Static synchronized, so concurrent calls lock on the class and add tabs one at a time.
	 */
	public synchronized static void openUrl(final String url, final boolean newTab,
									 final FragmentActivity activity) {
		if (activity instanceof ActivitySearchEngine) {
			openInBrowserTab((ActivitySearchEngine) activity, url, newTab);
		} else {
			Intent i = new Intent(activity, ActivitySearchEngine.class);
			i.putExtra("search_engine_url", url);
			activity.startActivity(i);
		}
	}

	/**
	 * получаем заголовок страницы в фоне и выполняем действие mode
	 */
	public static void fetchPageTitle(final String url, final int mode,
							   final FragmentActivity activity, final ClipboardHelper clipboard,
							   int activityType) {
		// activity must be non-null; its application context is what the callback uses for toasts.
		final Context context = activity.getApplicationContext();

		TitleFetchTask titleFetchTask = new TitleFetchTask();
		// The callback captures everything it needs, so the calling dialog may be dismissed right
		// after this returns.
		titleFetchTask.callback = new BrowserLinkDialogFragment$2(url, mode,
				clipboard, context, activity, activityType);
		titleFetchTask.execute(url, "get_page_title");

	}

	public static void openInBrowserTab(final ActivitySearchEngine context,
								  String address, boolean openImmediatly) {
		// New tab page; arg_is_active false is added only for background tabs.
		BrowserFragment fragment = new BrowserFragment();
		Bundle bundle = new Bundle();
		bundle.putString("search_engine_url", address);
		if (!openImmediatly) {
			bundle.putBoolean("arg_is_active", false);
		}
		fragment.setArguments(bundle);
		// The fragment is added and the adapter updated before the pager is touched, so the new
		// position exists when it is selected.
		context.tabAdapter.fragments.add(fragment);
		context.tabAdapter.update();
		// Records whether the user is on the first tab before the pager changes; the unload step
		// below uses this to choose a tab.
		int oldIndex = (context.tabPager.currentTab == 0) ? 0 : 1;

		if (openImmediatly) {
			// The new tab is last, at count minus one; for example, with four tabs present it
			// selects index 3.
			int tabPosition = context.tabPager.adapter.count() - 1;
			context.tabPager.selectTab(tabPosition, true);

		} else {
			// Background opening captures the current WebView into pageScreenshot and slides it
			// away. Any exception, such as a missing browserFragment, just skips the effect.
			try {
				context.browserFragment.pageScreenshot.setVisibility(View.VISIBLE);
				Bitmap screenShot = ScreenshotHelper
						.capture(context.browserFragment.webView);
				context.browserFragment.pageScreenshot.setImageBitmap(screenShot);
				Animation slideBackAnimation = AnimationUtils
						.loadAnimation(context, R.anim.slide_back);
				slideBackAnimation
						.setAnimationListener(new BrowserLinkDialogFragment$3(context));
				context.browserFragment.pageScreenshot.startAnimation(slideBackAnimation);
			} catch (Exception ignored) {
			}

		}
		// проверяем на выгрузку
		if (context.tabAdapter.fragments.size() > 5)
			if (oldIndex != 0) {
				// Once more than five tabs exist, tab 0 is unloaded unless the user was on tab 0,
				// in which case tab 1 is. For example, with six tabs and currentTab 2, oldIndex is
				// 1 and tab 0 is unloaded.
				context.unloadTab(0);
			} else {
				context.unloadTab(1);
			}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Lets a touch outside close the dialog and gives its window the download animation style.
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.windowAnimations = R.style.DialogDownloadAnimation;
		return super.onCreateView(inflater, container, savedInstanceState);
	}

}
