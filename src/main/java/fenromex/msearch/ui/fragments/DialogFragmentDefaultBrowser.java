/*
 * Asks the user to make this app the default browser and limits how often that prompt appears
 * through default SharedPreferences. showIfNeeded decides whether to show it; onCreateView
 * advances the counter "may_show_dialog_def_browser" (0, then 1, then 2 where it stays) and sets
 * the next allowed time a week ahead. Closing pushes that time thirty days ahead; Continue opens
 * the settings screen, passing the current default browser's info when one exists. Once the
 * counter is 2, only the "reset_default_browser_next_time_show" timestamp can bring the dialog
 * back.
 */
package fenromex.msearch.ui.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import common.NightModeManager;
import common.VideoIntents;

import fenromex.msearch.R;
import fenromex.msearch.ui.activity.ActivitySettings;

public class DialogFragmentDefaultBrowser extends DialogFragmentNight implements View.OnClickListener {
	
	private SharedPreferences prefs;
	private Window window;
	private Context applicationContext;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		Dialog dialog = getDialog();
        dialog.setCanceledOnTouchOutside(true);
		
		window = dialog.getWindow();
		window.requestFeature(Window.FEATURE_NO_TITLE);
		
		window.setGravity(Gravity.BOTTOM);
		window.getAttributes().windowAnimations = R.style.DialogShareAnimation;

		window.setBackgroundDrawable(new ColorDrawable(0));
		
		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		
		// Each creation moves the counter one step; at 2 no case matches, so it never goes past 2.
		switch (prefs.getInt("may_show_dialog_def_browser", 0)) {
		case 0:			
			prefs.edit().putInt("may_show_dialog_def_browser", 1).apply();			
			break;
			
		case 1:			
			prefs.edit().putInt("may_show_dialog_def_browser", 2).apply();			
			break;		

		}
		
		// 604800000 ms = 7 × 24 × 3600 × 1000, so the next show is allowed one week from now.
		prefs.edit().putLong("next_time_show_dialog_def_browser", System.currentTimeMillis() + 604800000L).apply();

		View content = inflater.inflate(R.layout.dialog_fragment_def_browser, null);

		View close = content.findViewById(R.id.closeDialog);
		close.setOnClickListener(this);

		View btn = content.findViewById(R.id.btnContinue);
		btn.setOnClickListener(this);
		
		applicationContext = getActivity().getApplicationContext();
		
		// setBackground exists only from API 16, so only there is the button given a copy tinted
		// with the NightModeManager colour.
		if (Build.VERSION.SDK_INT >= 16)
		{
			Drawable d = applicationContext.getResources().getDrawable(R.drawable.selector_btn_blue_simple);
			d.setColorFilter(NightModeManager.getInstance(applicationContext).getColor(), PorterDuff.Mode.SRC_ATOP);		
			btn.setBackground(d);
		}
		
		return content;
	}	

	@Override
    public void onStart() {
		super.onStart();
        // window was stored in onCreateView, which runs before onStart; after super.onStart shows
        // the dialog, MATCH_PARENT stretches it to the full screen width.
        WindowManager.LayoutParams wlp = window.getAttributes();        
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);
    }
	
	public static void showIfNeeded(FragmentActivity activity)
	{	
		// Nothing happens if the activity is finishing, a dialog with this tag is already
		// attached, or the app is already the default browser.
		if(!activity.isFinishing() && activity.getSupportFragmentManager().findFragmentByTag("DialogFragmentDefaultBrowser")==null
				&& !VideoIntents.isDefaultBrowser(activity.getApplicationContext())) {
			
			boolean shown = false;
			
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
			
			int anymayshow = prefs.getInt("may_show_dialog_def_browser", 0);
			
			if(anymayshow != 2)
			{
				// A missing timestamp reads as 0, so the very first call with empty prefs shows
				// the dialog. A counter of 0 also shows once 14 or more app starts are recorded,
				// even before the stored time.
				if(prefs.getLong("next_time_show_dialog_def_browser", 0) <= System.currentTimeMillis()
					|| (anymayshow == 0 && prefs.getLong("count_start_app_general", 0) >= 14L))
				{					
					DialogFragmentDefaultBrowser dialog = new DialogFragmentDefaultBrowser();
					dialog.show(activity.getSupportFragmentManager(), "DialogFragmentDefaultBrowser");
					shown = true;
				}
			}
			
			if(!shown)
			{
				// 0 means no reset is scheduled; once the time passes it is cleared and the
				// counter forced to 2, so this path shows the dialog once per scheduled reset.
				long resetTime = prefs.getLong("reset_default_browser_next_time_show", 0);
				if(resetTime > 0)
				{
					if(System.currentTimeMillis() >= resetTime)
					{
						prefs.edit().putLong("reset_default_browser_next_time_show", 0).apply();
						prefs.edit().putInt("may_show_dialog_def_browser", 2).apply();
						
						DialogFragmentDefaultBrowser dialog = new DialogFragmentDefaultBrowser();
						dialog.show(activity.getSupportFragmentManager(), "DialogFragmentDefaultBrowser");
					}
				}
			}
		} 
		
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.closeDialog:
						
			// 2592000000 ms = 30 × 24 × 3600 × 1000, thirty days from now.
			prefs.edit().putLong("next_time_show_dialog_def_browser", System.currentTimeMillis() + 2592000000L).apply();
			
			getDialog().dismiss();
			
			break;
			
		case R.id.btnContinue:
			
			ResolveInfo info = VideoIntents.getDefaultBrowserInfo(applicationContext);
			
			// A null result, or the package name "android" used by the system's own chooser, is
			// treated as no default browser set.
			if(info == null || info.activityInfo.packageName.equals("android"))
			{	
				// Программа по умолчанию не определена
				
				Context appContext = getActivity().getApplicationContext();					
				// The application context is taken before dismissing so the toast still has a
				// context afterwards.
				getDialog().dismiss();
				
				ActivitySettings.openSettings(getActivity());
				
				showToast(appContext);
				
			}
			else
			{
				ActivitySettings.openSettings(getActivity(), info);
				getDialog().dismiss();
			}		
			
			break;
		}
	}

    public static void showToast(Context context)
    {
		if (context != null)
		{
			Toast toast = new Toast(context);
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.toast_def_browser, null);
			toast.setView(v);
			toast.setDuration(Toast.LENGTH_SHORT);
			
			// A custom-layout toast placed at the top, pushed down by the ToastAttemptsMarginTop
			// dimension; a null context shows nothing.
			toast.setGravity(Gravity.TOP, 0, context.getResources().getDimensionPixelOffset(R.dimen.ToastAttemptsMarginTop));
			
			toast.show();			
		}
    }
	
}
