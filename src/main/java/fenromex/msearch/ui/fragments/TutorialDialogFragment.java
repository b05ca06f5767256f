/*
 * Shows one of two full-screen tutorial dialogs, picked by the arg_tutorial_type argument, and
 * reports to analytics which control closed it and after how many seconds. onCreate records the
 * open time and onCreateView sets tutorialName, which becomes the event name; OK and image taps
 * report and dismiss, while cancelling reports Back. When the first-session tutorial is dismissed
 * for the first time it opens a stored referrer URL or the location permission prompt, and
 * destroying the fragment inside NewMainActivity schedules a follow-up action there.
 */
package fenromex.msearch.ui.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import io.appmetrica.analytics.AppMetrica;

import java.util.HashMap;

import app.handlers.MainActionRunnable;
import fenromex.msearch.R;
import fenromex.msearch.ui.activity.ActivitySearchEngine;
import fenromex.msearch.ui.activity.NewMainActivity;
import fenromex.msearch.util.helpers.StringUtils;

public class TutorialDialogFragment extends BaseThemeFragment implements View.OnClickListener {
   public FragmentActivity activity;
   public Dialog dialog;
   public long openTime = 0L;
   public String tutorialName = "";

   @Override
   public void onCancel(DialogInterface dialogInterface) {
      // Tapping outside also cancels (see onCreateView), so it is reported as "Back" too.
      this.reportTutorialEvent("Back");
   }

   @Override
   public void onClick(View view) {
      // Button btnClear reports OK and the surrounding layout reports Image; both call dismiss,
      // which runs onDismiss but not onCancel.
      int id = view.getId();
      if (id != R.id.btnClear) {
         if (id == R.id.mainTutorialLayout) {
            this.reportTutorialEvent("Image");
            this.getDialog().dismiss();
         }
      } else {
         this.reportTutorialEvent("OK");
         this.getDialog().dismiss();
      }
   }

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The open time is set at fragment creation, so the reported seconds count from here.
      this.openTime = System.currentTimeMillis();
   }

   @Override
   public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      this.dialog = this.getDialog();
      this.dialog.setCanceledOnTouchOutside(true);
      this.dialog.requestWindowFeature(1);
      this.activity = this.getActivity();
      this.activity.getApplicationContext();
      // Arguments must be present; type 1 selects the browser tutorial and any other value the
      // main one.
      int tutorialType = this.getArguments().getInt("arg_tutorial_type");
      View view;
      if (1 == tutorialType) {
         this.tutorialName = "CloseBrowserTutorial";
         view = inflater.inflate(R.layout.tutorial_browser, (ViewGroup)null);
      } else {
         this.tutorialName = "CloseFirstTutorial";
         view = inflater.inflate(R.layout.tutorial_main, (ViewGroup)null);
      }

      view.findViewById(R.id.btnClear).setOnClickListener(this);
      view.findViewById(R.id.mainTutorialLayout).setOnClickListener(this);
      return view;
   }

   @Override
   public final void onDestroy() {
      super.onDestroy();
      FragmentActivity current = this.activity;
      if (current instanceof NewMainActivity) {
         // The action runs on the main looper 475 ms later, and only a NewMainActivity host gets
         // it.
         NewMainActivity mainActivity = (NewMainActivity)current;
         (new Handler(Looper.getMainLooper())).postDelayed(new MainActionRunnable(mainActivity, 8), 475L);
      }
   }

   @Override
   public void onDismiss(DialogInterface dialogInterface) {
      super.onDismiss(dialogInterface);
      FragmentActivity current = this.activity;
      if (current != null) {
         SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(current);
         // Runs only for the main tutorial and only while the preference is still true; commit
         // writes false synchronously, so any later dismiss skips this block.
         if (!StringUtils.isEmpty(this.tutorialName) && this.tutorialName.equals("CloseFirstTutorial") && preferences.getBoolean("show_first_session_progress_dialog", true)) {
            preferences.edit().putBoolean("show_first_session_progress_dialog", false).commit();
            String openUrl = preferences.getString("pref_referrer_open_url", "");
            // A stored referrer URL takes priority: it opens in ActivitySearchEngine, and the
            // location permission prompt is not shown this time.
            if (!TextUtils.isEmpty(openUrl)) {
               Intent intent = new Intent(this.activity, ActivitySearchEngine.class);
               intent.putExtra("search_engine_url", openUrl);
               this.activity.startActivity(intent);
            } else {
               LocationPermissionDialogFragment.showIfNeeded(this.getActivity());
            }
         }
      }

   }

   @Override
   public final void onStart() {
      super.onStart();
      // Width and height of -1 are MATCH_PARENT, so the dialog covers the screen, and the
      // transparent background leaves the layout to draw its own backdrop.
      Window window = this.dialog.getWindow();
      WindowManager.LayoutParams attributes = window.getAttributes();
      window.setSoftInputMode(32);
      attributes.width = -1;
      attributes.height = -1;
      window.setBackgroundDrawable(new ColorDrawable(0));
      window.setAttributes(attributes);
   }

   public final void reportTutorialEvent(String button) {
      String tutorialName = this.tutorialName;
      // Integer division truncates: opened at 10000 ms and tapped at 13700 ms gives 3 seconds.
      long seconds = (System.currentTimeMillis() - this.openTime) / 1000L;
      HashMap<String, Object> params = new HashMap<>();
      params.put("button", button);
      params.put("time", seconds);
      AppMetrica.reportEvent(tutorialName, params);
   }
}
