/*
 * Chooses the window transition when an activity opens or is returned to, and routes runtime
 * permission requests for location, camera and storage. onCreate calls the prepareActivity hook
 * and then picks the enter transition from the intent's "animation" extra. onActivityResult sets
 * returnAnimation, and the next onRestart reads it. Location requests use request code 10;
 * onRequestPermissionsResult turns a grant into onLocationGranted. The camera and storage requests
 * either run their success path at once or ask the system, and the storage request hands its
 * request code on to the system.
 */
package fenromex.msearch.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.webkit.PermissionRequest;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import org.greenrobot.eventbus.EventBus;

import events.GeolocationEvent;

import app.download.ImageFiles;

import fenromex.msearch.R;
import fenromex.msearch.SearchApp;
import fenromex.msearch.util.helpers.HelperDispatcher;
import fenromex.msearch.util.helpers.ToastHelper;

import app.handlers.CameraPermissionDismissListener;
import app.handlers.DialogActionClickListener;
import app.handlers.DialogDismissListener;
import app.handlers.StoragePermissionDismissListener;

/**
 * Base class for a few activities in the app for animation and handling permissions
 */
public class ActivityWithAnimation extends ActivityWithNightMode {

	public static final int DEFAULT_ANIMATION = 0;
	// animation played when the user comes back to this activity
	public int returnAnimation = 2;
	public PermissionRequest pendingPermissionRequest;
	public int requestCode = 171;

	/**
	 * Subclasses set up their screen in prepareActivity, which runs after the night-mode setup in
	 * super.onCreate and before the transition is chosen.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prepareActivity();
		Intent intent = getIntent();
		// NewMainActivity keeps the system transition. Other activities without the extra get 2,
		// which falls to the default right-to-left slide; for example, extra 4 slides the new
		// screen down-up over a standing one.
		if (this instanceof NewMainActivity) {
		} else {
			switch (intent.getIntExtra("animation", 2)) {
			case 1:
				overridePendingTransition(0,
						R.anim.activity_slide_up_down);
				break;
			case 4:
				overridePendingTransition(R.anim.activity_slide_down_up,
						R.anim.activity_stand);
				break;
			case 5:
				overridePendingTransition(R.anim.alpha_animation_enter,
						R.anim.stand);
				break;
			case 6:
				overridePendingTransition(R.anim.fake_alpha, R.anim.slide_lr);
				break;
			default:
				overridePendingTransition(R.anim.slide_rl,
						R.anim.activity_stand);
			}
		}
	}

	/**
	 * Any request ending with result code 1, or request 56 ending with RESULT_OK, sets the fast
	 * fade-out used by onRestart. Request 1 ending with RESULT_OK stores 1, the slide-down exit.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 1
				|| (resultCode == RESULT_OK && requestCode == 56)) {
			returnAnimation = 3;
		} else if (resultCode == RESULT_OK
				&& requestCode == 1) {
			returnAnimation = requestCode;
		}
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed runs first. moveTaskToBack(false) only moves the task when this is
		// its root activity, and any failure is ignored.
		super.onBackPressed();
		try {
			moveTaskToBack(false);
		} catch (Exception e) {
		}
	}

	/**
	 * Empty hook that subclasses override to build their views before the enter transition is
	 * applied.
	 */
	public void prepareActivity() {

	}

	@Override
	public void onRestart() {
		super.onRestart();
		// Returning from another app (inBackground set) skips the override. Value 2 is the lasting
		// default, while 1, 3 and 5 apply once and fall back to 2. Any other value, such as 4,
		// leaves the system transition.
		if (!((SearchApp) getApplication()).inBackground) {
			if (returnAnimation == 2) {
				overridePendingTransition(0, R.anim.slide_lr);
			} else if (returnAnimation == 1) {
				overridePendingTransition(0, R.anim.activity_slide_up_down);
				returnAnimation = 2;
			} else if (returnAnimation == 3) {
				overridePendingTransition(0, R.anim.alpha_animation_exit_fast);
				returnAnimation = 2;
			} else if (returnAnimation == 5) {
				overridePendingTransition(0, R.anim.alpha_animation_exit_fast);
				returnAnimation = 2;
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the location request (code 10) is handled, and only its first result is read.
		if (requestCode == 10
				&& grantResults.length > 0) {
			int result = grantResults[0];
			if (result == PackageManager.PERMISSION_GRANTED) {
				onLocationGranted();
			} else if (permissions.length > 0
					&& result == PackageManager.PERMISSION_DENIED
					&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
					&& !shouldShowRequestPermissionRationale(permissions[0])) {
				ToastHelper.show(R.string.PermissionLocationError,
						Toast.LENGTH_LONG, getApplicationContext());
			}
		}
	}


	/**
	 * On grant, navigation data is refreshed. Only the settings screen is also sent a
	 * GeolocationEvent.
	 */
	public final void onLocationGranted() {
		HelperDispatcher.getFallbackInstance(getApplicationContext()).refreshNavigationIfStale(getApplicationContext());
		if (this instanceof ActivitySettings) {
			EventBus.getDefault().post(new GeolocationEvent(true));
		}
	}

	/**
	 * Hook called by requestCameraAccess when the permission is already held; it does nothing
	 * here.
	 */
	public void onCameraGranted() {

	}

	/**
	 * A granted permission calls onCameraGranted synchronously. Otherwise the explanatory dialog
	 * is shown when Android asks for a rationale, and its dismissal goes to
	 * CameraPermissionDismissListener; if no rationale is needed, the system request is sent with
	 * code 11.
	 */
	public final void requestCameraAccess(String message) {
		int hasWriteContactsPermission = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA);
		if (hasWriteContactsPermission != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.CAMERA)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(message);
				builder.setPositiveButton(R.string.Ok, new DialogDismissListener(0));
				builder.setOnDismissListener(new CameraPermissionDismissListener(
						this));
				builder.create().show();
			} else {
				ActivityCompat.requestPermissions(
						this,
						new String[] { Manifest.permission.CAMERA },
						11);
			}
		} else {
			onCameraGranted();
		}
	}

	/**
	 * The main screen's pendingMainChange is set before the prompt. The answer arrives in
	 * onRequestPermissionsResult with code 10, and an existing grant goes straight to
	 * onLocationGranted.
	 */
	public final void requestLocationPermission() {
		int hasWriteContactsPermission = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION);
		if (hasWriteContactsPermission != PackageManager.PERMISSION_GRANTED) {
			if (this instanceof NewMainActivity) {
				((NewMainActivity) this).pendingMainChange = true;
			}
			ActivityCompat.requestPermissions(
					this,
					new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
					10);
		} else {
			onLocationGranted();
		}
	}

	/**
	 * The first argument is both the system request code and the dialog selector: 9 shows the file
	 * message, any other value the image message. On Android Q and later no permission is checked
	 * and the Runnable runs at once. When a dialog or request is shown instead, the Runnable is
	 * not run here.
	 */
	public final void requestStoragePermission(
			final int downloadFileDialogPermissionRequest,
			Runnable doAfterRequestThread) {
		if (!ImageFiles.isAndroidQOrLater()) {
			int hasWriteContactsPermission = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);

			if (hasWriteContactsPermission != PackageManager.PERMISSION_GRANTED) {
				if (ActivityCompat.shouldShowRequestPermissionRationale(this,
						Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);

					builder.setMessage((downloadFileDialogPermissionRequest == 9) ? R.string.PermissionStorageFile
							: R.string.PermissionStorageImage);
					builder.setPositiveButton(R.string.Ok, new DialogActionClickListener(this,
							1));
					builder.setOnDismissListener(new StoragePermissionDismissListener(
							this, downloadFileDialogPermissionRequest));
					builder.create().show();
				} else {
					ActivityCompat.requestPermissions(
							this,
							new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
							downloadFileDialogPermissionRequest);
				}
			} else {
				doAfterRequestThread.run();
			}
		} else {
			doAfterRequestThread.run();
		}
	}

}
