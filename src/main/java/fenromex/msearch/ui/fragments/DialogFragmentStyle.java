/*
 * Shows a bottom-anchored color picker grid and logs the chosen color when the picker closes.
 * onCreateView records the color NightModeManager holds at opening, fills the grid from a fixed
 * list of color ids through ColorAdapter, and styles the window without a title or dimming.
 * onDismiss compares the manager's current color with that recorded value and sends one analytics
 * event only if it changed.
 */
package fenromex.msearch.ui.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;

import o.ColorAdapter;
import o.FragmentManagerCompat;
import o.NightModeManager;

import fenromex.msearch.R;
import fenromex.msearch.ui.activity.ActivityAnalitics;

public class DialogFragmentStyle extends DialogFragmentNight {
	private Dialog dialog;
	private Context context;

	private Window window;

	private NightModeManager colorSettings;
	/**
	 * Replaced by the manager's color in onCreateView; onDismiss compares against it.
	 */
	private int savedColor = 6;

	/**
	 * Skips a missing or finishing activity, and the tag check keeps a second picker from opening
	 * over the first.
	 */
	public static void show(FragmentActivity activity) {
		if (activity == null || activity.isFinishing()) {
			return;
		}

		FragmentManagerCompat fm = activity.getSupportFragmentManager();
		if (fm.findFragmentByTag("DialogFragmentStyle") == null) {
			DialogFragmentStyle dialogFragmentStyle = new DialogFragmentStyle();
			dialogFragmentStyle.show(fm, "DialogFragmentStyle");
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		dialog = getDialog();
		context = getActivity().getApplicationContext();

		colorSettings = NightModeManager.getInstance(context);
		savedColor = colorSettings.color;

		dialog.setCanceledOnTouchOutside(true);

		window = dialog.getWindow();

		// Requesting no title, like the other window changes here, happens before the view is
		// returned so it applies when the dialog window is set up.
		window.requestFeature(Window.FEATURE_NO_TITLE);
		window.setGravity(Gravity.BOTTOM);
		// Clearing FLAG_DIM_BEHIND leaves the screen behind undimmed while the picker sits at the
		// bottom.
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		final WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.windowAnimations = R.style.DialogShareAnimation; // Анимация
		window.setBackgroundDrawable(new ColorDrawable(0));

		final View view = inflater.inflate(R.layout.layout_choose_color, null);

		final GridView gvColor = (GridView) view.findViewById(R.id.gvColor);
		// Each id here has a matching name in onDismiss's switch; the ids 50 and 77 handled there
		// are not offered in this grid.
		int[] colors = new int[] { 1, 2, 3, 5, 6, 7, 8, 10, 11, 13, 15, 16, 17, 19, 20 };
		gvColor.setAdapter(new ColorAdapter(context, colors));

		return view;
	}


	/**
	 * Forces full width after the window is shown, reusing the window cached in onCreateView.
	 */
	@Override
	public void onStart() {
		super.onStart();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);
	}

	/**
	 * A dismiss with the color unchanged logs nothing; e.g. opened at 6 and closed at 10 logs
	 * "green", and any id with no case, such as 4, is logged as "blue".
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		int color = colorSettings.color;
		if (color != savedColor) {
			String analiticsTitle = null;
			switch (color) {
			case 1:
				analiticsTitle = "red";
				break;
			case 2:
				analiticsTitle = "pink";
				break;
			case 3:
				analiticsTitle = "purple";
				break;
			case 5:
				analiticsTitle = "indigo";
				break;
			case 6:
				analiticsTitle = "blue";
				break;
			case 7:
				analiticsTitle = "light_blue";
				break;
			case 8:
				analiticsTitle = "cyan";
				break;
			case 10:
				analiticsTitle = "green";
				break;
			case 11:
				analiticsTitle = "light_green";
				break;
			case 13:
				analiticsTitle = "yellow";
				break;
			case 15:
				analiticsTitle = "orange";
				break;
			case 16:
				analiticsTitle = "deep_orange";
				break;
			case 17:
				analiticsTitle = "brown";
				break;
			case 19:
				analiticsTitle = "blue_grey";
				break;
			case 20:
				analiticsTitle = "black";
				break;
			case 50:
				analiticsTitle = "userChoice";
				break;
			case 77:
				analiticsTitle = "fromBackground";
				break;
			default:
				analiticsTitle = "blue";
				break;
			}
			ActivityAnalitics.logColorChanged(analiticsTitle);
		}
	}
}
