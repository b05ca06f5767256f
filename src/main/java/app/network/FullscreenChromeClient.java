/*
 * Drives a WebView's page chrome and its fullscreen video mode. Page events update the progress
 * bar and the title and URL views. Geolocation, file-chooser and media-permission requests are
 * answered from preferences or handed to the activity for camera and microphone prompts.
 * onShowCustomView moves the video view over the page, may lock landscape, records the window
 * brightness and music volume, and adds an overlay with brightness and volume swipe strips and a
 * picture-in-picture button; onHideCustomView undoes this from the saved fields. Two main-thread
 * handlers run delayed OverlayRunnable tasks that hide the info display and the picture-in-picture
 * button, and each reschedule cancels the pending task first.
 */
package app.network;

import android.Manifest;
import android.app.Activity;
import android.app.PictureInPictureParams;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.google.android.material.progressindicator.LinearProgressIndicator;

import io.appmetrica.analytics.AppMetrica;

import app.suggest.BookmarksPagerAdapter;
import app.handlers.ActionRunnable;
import app.handlers.DialogDismissListener;
import app.handlers.MultiClickListener;
import androidx.core.view.WindowInsetsControllerCompat;
import fenromex.msearch.R;
import fenromex.msearch.data.item.rest.AppInfo;
import fenromex.msearch.ui.activity.ActivitySearchEngine;
import fenromex.msearch.ui.activity.ActivitySearchResult;
import fenromex.msearch.ui.activity.ActivityWithAnimation;
import fenromex.msearch.ui.activity.NewMainActivity;
import fenromex.msearch.ui.fragments.BaseNewsFeedFragment;
import fenromex.msearch.ui.fragments.BrowserPageFragment;
import fenromex.msearch.ui.fragments.BannerState;
import fenromex.msearch.util.helpers.AppParamsManager;
import fenromex.msearch.util.helpers.AppUtils;
import fenromex.msearch.util.helpers.StringUtils;
import fenromex.msearch.util.helpers.StyleManager;

public final class FullscreenChromeClient extends WebChromeClient {
	
	public final Context		appContext;
	public final ActivityWithAnimation activity;
	/**
	 * Receives the fullscreen video view; contentLayout is hidden while that view is shown.
	 */
	public final ViewGroup rootLayout;
	public final ViewGroup contentLayout;

	/**
	 * Set from the constructor. Landscape is locked only when this is true and the current site is
	 * not on the swipe-off list.
	 */
	public boolean	allowRotation = false;
	public final LinearProgressIndicator progressBar;
	public final WebView webView;
	public FrameLayout customViewContainer;
	/**
	 * Kept so that onHideCustomView can tell the WebView the custom view is gone.
	 */
	public CustomViewCallback customViewCallback;

	/**
	 * Pending chooser result. A newer request first answers the older one with null so the page is
	 * not left waiting.
	 */
	public ValueCallback<Uri[]> filePathCallback;
	public String     title = "";

	public TextView titleView, urlView;
	public ImageView pipIcon;
	public BrowserPageFragment parentFragment;
	
	/**
	 * Same role as filePathCallback, for the single-URI openFileChooser path.
	 */
	public ValueCallback<Uri> uploadMessage = null;
	public         boolean    swipeAllowed = true;
	/**
	 * Set only when onShowCustomView forced landscape, so onHideCustomView restores orientation
	 * only in that case.
	 */
	public         boolean    orientationLocked = false;
	/**
	 * Music stream volume at fullscreen start, or -1 when no AudioManager was available.
	 */
	public         int        originalVolume = -1;
	public int maxVolume;
	/**
	 * Brightness shown and applied during fullscreen. After onShowCustomView it is snapped to a
	 * multiple of 5, and it falls back to 35.
	 */
	public int brightnessPercent = 35;
	/**
	 * -1 means there is no saved brightness to restore; onHideCustomView resets it to -1 after
	 * restoring.
	 */
	public int originalBrightness = -1;
	public boolean userBrightnessSet = false; // window had its own brightness before fullscreen
	public final Handler uiHandler = new Handler(Looper.getMainLooper());
	/**
	 * Created on first use and then reused, so only one hide task is ever queued on uiHandler.
	 */
	public OverlayRunnable hideRunnable;
	public boolean isCustomViewShown;
	public boolean infoShown = false;
	public ImageView infoIcon;
	public TextView infoText;
	public View infoView;
	public static final int DEFAULT_STATE = 0;
	/**
	 * Microphone request waiting for the runtime permission; grantPendingRequest grants it later.
	 */
	public PermissionRequest pendingPermissionRequest;
	
	public boolean systemBrightnessMode = false; // system brightness is automatic
	public boolean restoreBrightness = true;  // brightness and volume controls are enabled for this video

	/**
	 * This constructor leaves titleView, urlView and parentFragment null, so onReceivedTitle skips
	 * the title and URL updates.
	 */
	public FullscreenChromeClient(ActivityWithAnimation activity, ViewGroup htmlContainer, ViewGroup contentView,
	                              LinearProgressIndicator progressBar, WebView webView, boolean isAllowRotation) {
		super();
		this.activity = activity;
		this.appContext = activity.getApplicationContext();
		this.rootLayout = htmlContainer;
		this.contentLayout = contentView;
		this.progressBar = progressBar;
		this.webView = webView;
		isCustomViewShown = false;
		this.allowRotation = isAllowRotation;

	}

	/**
	 * Adds the title and URL views and the owning fragment, which enables the title, URL and
	 * page-info updates.
	 */
	public FullscreenChromeClient(ActivitySearchEngine activity, ViewGroup htmlContainer, ViewGroup contentView,
	                              LinearProgressIndicator progressBar, WebView webView, TextView titleView, TextView urlView,
	                              BrowserPageFragment parentFragment, boolean isAllowRotation) {
		this(activity, htmlContainer, contentView, progressBar, webView, isAllowRotation);
		this.titleView= titleView;
		this.parentFragment= parentFragment;
		this.urlView= urlView;
	}

	@Override
	public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
		// Grants or denies location according to the pref_nav_allow preference, which is off by
		// default. Passing false for retain means the WebView does not remember the answer.
		callback.invoke(origin, PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getBoolean("pref_nav_allow", false), false);
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
		// A value of 100 is not forwarded, so the bar keeps its last value below 100.
		if (newProgress < 100) {
			setProgressSmooth(progressBar, newProgress);
		}
	}

	@Override
	public boolean onConsoleMessage(ConsoleMessage consoleMessage) {

		if (consoleMessage != null)
			consoleMessage.message();

		return super.onConsoleMessage(consoleMessage);
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		super.onReceivedTitle(view, title);
		// The bottom banner is hidden on every title change, whether or not the fragment is
		// active.
		if (parentFragment != null) {
			parentFragment.hideBottomBanner(BannerState.None);
		}
		if (titleView != null) {
			// The views are updated only for an active fragment or when there is no fragment. The
			// title field, though, is stored whenever titleView exists.
			if (parentFragment == null || parentFragment.isActive) {
				titleView.setText(title);
				if (view != null) {
					String vurl = view.getUrl();
					if (!StringUtils.isEmpty(vurl)) {
						if (activity instanceof ActivitySearchEngine) {
							((ActivitySearchEngine) activity).loadPageInfo(vurl, new ActionRunnable(this, 3));
						} else {
							// Outside ActivitySearchEngine the URL view shows the encoded
							// scheme-specific part, which drops the scheme, after
							// stripProtocolRelative.
							String vhtml = BrowserPageFragment.stripProtocolRelative(Uri.parse(vurl).getEncodedSchemeSpecificPart());
							urlView.setText(vhtml);
						}
					}
				}
			}
			this.title = title;
		}
		if(activity instanceof ActivitySearchEngine) {
			// Page info is requested only for an active fragment that has a WebView and is
			// attached.
			if(parentFragment != null && parentFragment.isActive && parentFragment.webView != 	null){
				if((parentFragment.isAdded() == true)){
					((ActivitySearchEngine)activity).requestPageInfo();
				}
			}
		}
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		super.onShowCustomView(view, callback);
		AppMetrica.reportEvent("VideoSwitchedFullscreen");
		// Only FrameLayout views are taken over; any other view gets just the super call and the
		// metric event.
		if (view instanceof FrameLayout) {
		    if(activity instanceof ActivitySearchEngine){
				((ActivitySearchEngine) activity).fromFullscreenVideo = true;
			}
			isCustomViewShown = true;
			boolean shouldAllowRotation;
			String currentUrl = "";
			if (webView != null && webView.getUrl() != null) {
				currentUrl = webView.getUrl();
			}
			
			AppParamsManager appParams = AppParamsManager.getInstance(activity.getApplicationContext());
			AppInfo info = appParams.appInfo;
			
			boolean foundInList = false;
			// Builds host plus path and checks it against each list entry as a prefix. For
			// example, host h and path p become "h/p", which matches the entries "h/" or "h/p".
			if (info != null && info.media_turnoff_swipe_list != null) {
				if (!StringUtils.isEmpty(currentUrl)) {
					Uri uri = Uri.parse(currentUrl);
					String host = uri.getHost();
					String path = uri.getEncodedPath();
					if (path != null && !path.startsWith("/")) {
						path = "/" + path;
					} else if (path == null) {
						path = "";
					}
					String cmpUrl = host + path;
					
					for (String disabledUrl : info.media_turnoff_swipe_list) {
						if (cmpUrl.startsWith(disabledUrl)) {
							foundInList = true;
							break;
						}
					}
					
					// If no prefix matched, the domain computed by StringUtils.domainName is
					// checked for an exact entry.
					if (!foundInList) {
						String currentDomain = StringUtils.domainName(currentUrl);
						foundInList = info.media_turnoff_swipe_list.contains(currentDomain);
					}
				}
			}
			
			// Listed sites get neither the landscape lock nor the brightness and volume overlay,
			// because restoreBrightness takes this same value.
			shouldAllowRotation = !foundInList;
			
			if (allowRotation && shouldAllowRotation) {
				orientationLocked = true;
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			}
			
			view.setBackgroundResource(android.R.color.black);
			activity.getWindow().getDecorView().setBackgroundResource(android.R.color.black);

			customViewContainer = (FrameLayout) view;
			this.customViewCallback = callback;
			// Keeps the display awake during playback; onHideCustomView clears this.
			customViewContainer.setKeepScreenOn(true);

			restoreBrightness = shouldAllowRotation;
			if (restoreBrightness) {
				try {
					float b = activity.getWindow().getAttributes().screenBrightness;
					int originalPercent;
					// -1 is the window's "no override" value, so the system brightness is in
					// effect.
					if (b == -1.0f) {
						userBrightnessSet = false;

						int mode = Settings.System.getInt(
								appContext.getContentResolver(),
								Settings.System.SCREEN_BRIGHTNESS_MODE);

						// In automatic mode the real level cannot be read, so 35 is assumed and
						// systemBrightnessMode stops it from being applied at start.
						if (mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
							systemBrightnessMode = true;
							originalPercent = 35;
							originalBrightness = 35;
						} else {
							systemBrightnessMode = false;
							int raw = Settings.System.getInt(
									activity.getApplicationContext().getContentResolver(),
									Settings.System.SCREEN_BRIGHTNESS);
							// The system value runs from 0 to 255. For example, raw 200 gives
							// 20000 / 255 = 78 with integer division.
							originalPercent = raw * 100 / 255;
							originalBrightness = originalPercent;
						}
					} else {
						// custom
						systemBrightnessMode = false;
						userBrightnessSet = true;
						// The window had its own override, so it is restored exactly later. For
						// example, 0.42f gives 42.
						originalPercent = (int) (b * 100f);
						originalBrightness = originalPercent;
					}

					originalPercent = originalBrightness;
					int rem = originalPercent % 5;
					// Rounds to the nearest multiple of 5 with remainders of 3 and 4 going up: 78
					// has remainder 3 and becomes 80, while 42 has remainder 2 and becomes 40.
					brightnessPercent = (rem > 2) ? originalPercent + (5 - rem) : originalPercent - rem;
				} catch (Exception e) {
					// Reached, for example, when a brightness setting cannot be read; both values
					// fall back to 35.
					brightnessPercent = 35;
					originalBrightness = 35;
				}
				
				AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
				if (am != null) {
					originalVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
					maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				} else {
					originalVolume = -1;
				}
				LayoutInflater inflater = (LayoutInflater) activity.getLayoutInflater();
				View widget = inflater.inflate(R.layout.full_video_form, null);
				infoView = widget.findViewById(R.id.infoVideo);
				infoIcon = widget.findViewById(R.id.ivInfoVideo);
				infoText = widget.findViewById(R.id.tvInfoVideo);
				// In automatic mode the window brightness is left alone until a swipe changes it.
				if (!systemBrightnessMode) {
					setScreenBrightness(brightnessPercent);
				}

				pipIcon = widget.findViewById(R.id.ivPip);
				// The same view is also stored under previewImage, the name OverlayRunnable uses.
				previewImage = pipIcon;

				boolean supportsPip = false;
				// The feature check needs API 24, but onPipClicked enters picture-in-picture only
				// from API 26.
				if (android.os.Build.VERSION.SDK_INT >= 24) {
					supportsPip = appContext.getPackageManager().hasSystemFeature("android.software.picture_in_picture");
				}

				if (supportsPip) {
					showPipButton();
					pipIcon.setOnClickListener(new MultiClickListener(this, 9));
				} else {
					pipIcon.setVisibility(View.GONE);
				}

				// Each swipe strip gets its own VolumeBrightnessAdjuster bound to this client,
				// which holds the brightness and volume fields it works on.
				widget.findViewById(R.id.scrollMusic).setOnTouchListener(new VolumeBrightnessAdjuster(this, appContext, 0));
				widget.findViewById(R.id.scrollBright).setOnTouchListener(new VolumeBrightnessAdjuster(this, appContext, 1));
				customViewContainer.addView(widget);
			}
			// The view fills the container and the page content is hidden, so only the video
			// remains.
			rootLayout.addView(customViewContainer, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			customViewContainer.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.GONE);
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
				activity.getWindow().setStatusBarColor(activity.getResources().getColor(android.R.color.black));
			}

			// Posted on rootLayout 250 ms after the view is attached.
			rootLayout.postDelayed(new OverlayRunnable(this, 0), 250L);
		}
	}

	/**
	 * Below API 21 the window is made fullscreen. From API 21 only the status bar is darkened and
	 * set for light icons.
	 */
	public final void setFullscreenFlags() {
		if (Build.VERSION.SDK_INT < 21) {
			activity.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN
			);
		} else {
			activity.getWindow().setStatusBarColor(activity.getResources().getColor(android.R.color.black));
			new WindowInsetsControllerCompat(activity.getWindow(), activity.getWindow().getDecorView()).setAppearanceLightStatusBars(false);
		}
	}

	/**
	 * Each call cancels the queued hide and posts it again, so the info display stays until 2
	 * seconds after the last change.
	 */
	public final void scheduleHideInfo() {
		if (uiHandler != null) {
			if (hideRunnable != null) {
				uiHandler.removeCallbacks(hideRunnable);
			} else {
				hideRunnable = new OverlayRunnable(this, 2);
			}
			
			uiHandler.postDelayed(hideRunnable, 2000L);
			
		}
	}

	/**
	 * Restores the icon and restarts its 3-second hide timer; any earlier timer is removed first
	 * so only the newest one fires.
	 */
	public final void showPipButton() {
		pipIcon.setImageResource(R.drawable.ic_picture_in_picture_right_white);
		if (pipHandler != null) {
			if (pipHideRunnable != null) {
				pipHandler.removeCallbacks(pipHideRunnable);
			}
		}
		OverlayRunnable r = new OverlayRunnable(this, 1);
		pipHideRunnable = r;
		pipHandler.postDelayed(r, 3000L);
	}
	
	/**
	 * Sets only this window's brightness override; for example, 35 becomes 0.35f. The system
	 * setting is untouched.
	 */
	public final void setScreenBrightness(int percent) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		float v = (float) percent / 100f;
		lp.screenBrightness = v;
		activity.getWindow().setAttributes(lp);
	}

	/**
	 * A field initializer, so it exists before any constructor body or showPipButton runs.
	 */
	public final Handler pipHandler = new Handler(Looper.getMainLooper());
	public OverlayRunnable pipHideRunnable;

	public boolean unusedFlag = false;
	/**
	 * Set when a swipe changed the brightness, so the info hide reports it once (OverlayRunnable).
	 */
	public boolean brightnessChanged = false;
	/**
	 * The picture-in-picture button, under the name OverlayRunnable uses to clear it.
	 */
	public ImageView previewImage;

	/**
	 * A swipe changed brightnessPercent: shows and applies it.
	 */
	public static void applyBrightness(FullscreenChromeClient viewer) {
		showVideoInfo(viewer);
	}
	
	public static void onPipClicked(FullscreenChromeClient viewer) {
		// A cleared icon means the button was hidden, so a tap brings it back instead of entering
		// picture-in-picture.
		if( viewer.pipIcon.getDrawable() == null){
			viewer.showPipButton();
		}else{
			Activity a = viewer.activity;
			BrowserPageFragment fragment = viewer.parentFragment;
			
			// The picture-in-picture flag goes to the owning fragment if there is one, otherwise
			// to the result activity, or else to the news-feed page of the main activity.
			if (fragment != null) {
				fragment.inPictureInPicture = true;
			} else if (a instanceof ActivitySearchResult) {
				((ActivitySearchResult) a).inPictureInPicture = true;
			} else if (a instanceof NewMainActivity) {
				BookmarksPagerAdapter b = ((NewMainActivity) a).pagerAdapter;
				if (b != null) {
					BaseNewsFeedFragment f = b.secondPageFragment;
					if (f != null) {
						f.inPictureInPicture = true;
					}
				}
			}
			
			viewer.pipIcon.setImageDrawable(null);
			// On API 24 and 25 the flag is set and the icon cleared, but picture-in-picture is not
			// entered.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				a.enterPictureInPictureMode(new PictureInPictureParams.Builder().build());
			}
		}
	}


	/**
	 * Shows the percent with a sun icon, applies it to the window, marks the change, and restarts
	 * the 2-second hide.
	 */
	public static void showVideoInfo(FullscreenChromeClient viewer) {
		viewer.infoShown = true;
		viewer.infoView.setVisibility(View.VISIBLE);
		viewer.infoIcon.setImageResource(R.drawable.white_balance_sunny);
		viewer.infoText.setText(viewer.brightnessPercent + " %");
		viewer.setScreenBrightness(viewer.brightnessPercent);
		viewer.brightnessChanged = true;
		viewer.scheduleHideInfo();
	}
	
	/**
	 * 100 is never set. Animation is used only on API 24 and later and only when rising; a drop,
	 * as when a new page starts, is set at once.
	 */
	public static void setProgressSmooth(ProgressBar bar, int newValue) {
		int current = bar.getProgress();
		
		boolean shouldSet = newValue < 100;
		
		if (shouldSet) {
			boolean bigVersion = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
			
			if (bigVersion && current < newValue) {
				bar.setProgress(newValue, true);
			} else {
				bar.setProgress(newValue);
			}
		}
	}

	@Override
	public final View getVideoLoadingProgressView() {
		FrameLayout progressView = new FrameLayout(activity);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT
		);
		progressView.setLayoutParams(lp);
		return progressView;
	}

	@Override
	public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
		if (this.filePathCallback != null) {
			this.filePathCallback.onReceiveValue(null);
		}
		this.filePathCallback = filePathCallback;
		activity.requestCode = 432;
		activity.requestCameraAccess(appContext.getString(R.string.PermissionCameraPhoto));
		return true;
	}

	/**
	 * Single-URI chooser entry point, separate from onShowFileChooser; it works the same way with
	 * its own callback field.
	 */
	public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType) {
		if (uploadMessage != null) {
			uploadMessage.onReceiveValue(null);
		}
		uploadMessage = filePathCallback;
		activity.requestCode = 543;
		activity.requestCameraAccess(appContext.getString(R.string.PermissionCameraPhoto));
	}

	/**
	 * Reverses setFullscreenFlags. From API 21 it restores dark status icons and the style's
	 * status bar color.
	 */
	public final void clearFullscreenFlags() {
		if (Build.VERSION.SDK_INT < 21) {
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			new WindowInsetsControllerCompat(activity.getWindow(), activity.getWindow().getDecorView()).setAppearanceLightStatusBars(true);
			StyleManager styleManager = StyleManager.getInstance(activity);
			activity.getWindow().setStatusBarColor(styleManager.getStatusBarColor());
		}
	}

	@Override
	public void onHideCustomView() {
		if(activity instanceof ActivitySearchEngine){
			((ActivitySearchEngine) activity).fromFullscreenVideo = false;
		}
		
		activity.getWindow().getDecorView().setBackgroundResource(android.R.color.white);

		// The originalBrightness guard restores the brightness once per fullscreen session. A
		// saved override is reapplied; otherwise -1 hands control back to the system.
		if (restoreBrightness && originalBrightness > -1) {
			if (userBrightnessSet) {
				int v = originalBrightness;
				setScreenBrightness(v);
			} else {
				WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
				lp.screenBrightness = -1f;
				activity.getWindow().setAttributes(lp);
			}
			originalBrightness = -1;
		}
		systemBrightnessMode = false;
		userBrightnessSet = false;
		
		if (orientationLocked) {
			AppUtils.restoreOrientation(activity);
			orientationLocked = false;
		}
		
		if (customViewContainer == null) {
			return;
		}
		
		// The status bar stays dark only when an ActivitySearchEngine is in its own fullscreen
		// mode and swiping is not allowed.
		boolean shouldClearFlags = !(activity instanceof ActivitySearchEngine) ||
				!((ActivitySearchEngine) activity).isFullScreen ||
				swipeAllowed;
		
		try {
			if (shouldClearFlags) {
				clearFullscreenFlags();
			}

			isCustomViewShown = false;
			customViewContainer.setKeepScreenOn(false);
			rootLayout.removeView(customViewContainer);
			contentLayout.setVisibility(View.VISIBLE);
			// Any exception in this block is swallowed, so later steps are skipped once one step
			// fails.
			customViewCallback.onCustomViewHidden();
		} catch (Exception ignored) {}
	}

	/**
	 * Grants every resource the stored request asked for.
	 */
	public final void grantPendingRequest() {
		PermissionRequest request = pendingPermissionRequest;
		if (request != null) {
			try {
				request.grant(request.getResources());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onPermissionRequest(PermissionRequest request) {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			for (String i : request.getResources()) {
				int perm = -1;
				switch (i) {
					case PermissionRequest.RESOURCE_AUDIO_CAPTURE:
						perm = 1;
						break;
					case PermissionRequest.RESOURCE_VIDEO_CAPTURE:
						perm = 0;
						break;
					case PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID:
						perm = 2;
						break;
				}
				
				if (perm == 0) {
					activity.pendingPermissionRequest = request;
					activity.requestCameraAccess(activity.getString(R.string.PermissionCameraPhotoWeb));
				} else if (perm == 1) {
					pendingPermissionRequest = request;
					if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
						if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.RECORD_AUDIO)) {
							AlertDialog.Builder d = new AlertDialog.Builder(activity);
							d.setMessage(R.string.PermissionMicroPhone);
							d.setPositiveButton(R.string.Ok, new DialogDismissListener(3));
							RecordAudioPermissionRequester requester = new RecordAudioPermissionRequester(FullscreenChromeClient.this);
							d.setOnDismissListener(requester);
							d.create().show();
						} else {
							ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, 85);
						}
					} else {
						grantPendingRequest();
					}
				} else if (perm == 2) {
					request.grant(new String[]{PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID});
				}
			}
		}
	}
}
