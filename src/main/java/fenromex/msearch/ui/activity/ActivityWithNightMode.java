/*
 * Dims the activity window and tints it with a see-through yellow overlay according to the
 * night-mode preferences. onCreate applies the saved settings once, NightModeEvent messages change
 * them while the screen is open, and onResume asks SearchApp to re-check night mode. The single
 * overlay view is created on first use, reused afterwards, and removed in onDestroy.
 */
package fenromex.msearch.ui.activity;

import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import events.NightModeEvent;

import fenromex.msearch.R;
import fenromex.msearch.SearchApp;
import fenromex.msearch.util.helpers.AppUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class ActivityWithNightMode extends ActivityAnalitics {
	
	public FrameLayout overlay;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(this);
		boolean nightModeOn = sPref.getBoolean("night_mode_on", false);
		boolean isProtectModeOn = sPref.getBoolean("protect_eye_mode_on",
				false);
		// Brightness is stored as 0–200 and divided by 200 to give the window's 0–1 scale; the
		// default 40 gives 0.2, and 100 gives 0.5.
		int brightnessLevel = sPref.getInt("brightness_lavel", 40);
		if (nightModeOn) {
			WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
			float br = brightnessLevel / 200.0f;
			layoutParams.screenBrightness = br;
			getWindow().setAttributes(layoutParams);
			if (isProtectModeOn) {
				showNightOverlay();
			}
		}
	}
	
	/**
	 * The overlay is added as its own application window that can't take focus or touches, so
	 * input passes through to the activity. Failures, such as adding a view that is already
	 * attached, are ignored.
	 */
	public final void showNightOverlay() {
		try {
			int type = WindowManager.LayoutParams.TYPE_APPLICATION;
			int flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
					| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
			if (AppUtils.isBelowAndroid11()) {
				flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			}
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
				flags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
			}
			WindowManager.LayoutParams windowParams;
			windowParams = new WindowManager.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, type, flags,
					PixelFormat.TRANSLUCENT);
			// The view is built once with the application context, so later calls re-add the same
			// view.
			if (overlay == null) {
				overlay = new FrameLayout(getApplicationContext());
				overlay.setForeground(new ColorDrawable(ContextCompat.getColor(getApplicationContext(),
						R.color.transparentYellowFg)));
			}
			WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
			wm.addView(overlay, windowParams);
		} catch (Exception e) {
		}
	}
	
	public final void hideNightOverlay() {
		// removeView throws for a view that isn't attached; that is ignored, so hiding twice does
		// no harm.
		if (overlay != null) {
			try {
				WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
				wm.removeView(overlay);
			} catch (Exception e) {
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (getApplication() instanceof SearchApp) {
			((SearchApp)getApplication()).checkNightMode(false);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(NightModeEvent nightModeEvent) {
		// Type 0 turns night mode off: -1 returns the window to system brightness and the overlay
		// is removed. Type 1 sets brightness, 2 shows the overlay and 3 hides it.
		switch (nightModeEvent.type) {
		case 0:
			try {
				WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
				float br = -1.0f;
				layoutParams.screenBrightness = br;
				getWindow().setAttributes(layoutParams);
				hideNightOverlay();
			} catch (Exception e) {
			}
			break;
		case 1:
			WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
			float br = nightModeEvent.brightness / 200.0f;
			layoutParams.screenBrightness = br;
			getWindow().setAttributes(layoutParams);
			break;
		case 2:
			showNightOverlay();
			break;
		case 3:
			hideNightOverlay();
			break;

		default:
			break;
		}

	}
	
	@Override
	public void onDestroy() {
		// The overlay window is removed before the activity is torn down, so it isn't left
		// attached to the window manager.
		hideNightOverlay();
		super.onDestroy();
	}

}
