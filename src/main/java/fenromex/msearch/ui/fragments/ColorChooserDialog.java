/*
 * Shows a bottom-anchored color picker dialog and reports a theme-change analytics event when it
 * closes with a different color. showColorDialog opens at most one instance per activity, using a
 * fixed fragment tag. onCreateView saves StyleManager's current color code into defaultColor,
 * configures the dialog window and fills a grid from a fixed list of codes, and onDismiss compares
 * StyleManager's code with that saved value. onStart reuses the window captured in onCreateView,
 * so it depends on that method having run first.
 */
package fenromex.msearch.ui.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;

import androidx.fragment.app.FragmentActivity;

import io.appmetrica.analytics.AppMetrica;

import java.util.Collections;

import fenromex.msearch.R;
import fenromex.msearch.util.helpers.StyleManager;
import app.suggest.ColorAdapter;

public class ColorChooserDialog extends BaseThemeFragment {
   public Dialog dialog;
   public Window window;
   public StyleManager settings;
   /**
    * Color code read when the view is created; onDismiss compares against it to tell whether the
    * theme changed.
    */
   public int defaultColor = 6;

   public static void showColorDialog(FragmentActivity activity) {
      // Skips a missing or finishing activity, and the tag lookup keeps a second dialog from
      // stacking on one already shown.
      if (activity != null && !activity.isFinishing()) {
         if (activity.getSupportFragmentManager().findFragmentByTag("DialogFragmentStyle") == null) {
            (new ColorChooserDialog()).show(activity.getSupportFragmentManager(), "DialogFragmentStyle");
         }
      }

   }

   @Override
   public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      this.dialog = this.getDialog();
      this.settings = StyleManager.getInstance(this.getActivity().getApplicationContext());
      this.defaultColor = this.settings.colorCode;
      this.dialog.setCanceledOnTouchOutside(true);
      this.window = this.dialog.getWindow();
      // Feature 1 is FEATURE_NO_TITLE and must be requested before content is added; gravity 80 is
      // BOTTOM, cleared flag 2 is FLAG_DIM_BEHIND, and a ColorDrawable of 0 makes the background
      // transparent.
      this.window.requestFeature(1);
      this.window.setGravity(80);
      this.window.clearFlags(2);
      this.window.getAttributes().windowAnimations = R.style.DialogShareAnimation;
      this.window.setBackgroundDrawable(new ColorDrawable(0));
      View view = inflater.inflate(R.layout.layout_choose_color, (ViewGroup)null);
      GridView grid = (GridView)view.findViewById(R.id.gvColor);
      // Only these 15 codes are offered; codes such as 4, 9 or 12 do not appear in the grid.
      grid.setAdapter(new ColorAdapter(this.getActivity(), new int[]{1, 2, 3, 5, 6, 7, 8, 10, 11, 13, 15, 16, 17, 19, 20}));
      return view;
   }

   @Override
   public void onDismiss(DialogInterface dialogInterface) {
      super.onDismiss(dialogInterface);
      String colorName = "blue";
      // Maps the code to the analytics name; 6 and any unlisted code keep blue, and case 5 falls
      // through to the shared break but still ends as indigo.
      switch(this.settings.colorCode) {
      case 1:
         colorName = "red";
         break;
      case 2:
         colorName = "pink";
         break;
      case 3:
         colorName = "purple";
         break;
      case 5:
         colorName = "indigo";
      case 4:
      case 6:
      case 9:
      case 12:
      case 14:
      case 18:
      default:
         break;
      case 7:
         colorName = "light_blue";
         break;
      case 8:
         colorName = "cyan";
         break;
      case 10:
         colorName = "green";
         break;
      case 11:
         colorName = "light_green";
         break;
      case 13:
         colorName = "yellow";
         break;
      case 15:
         colorName = "orange";
         break;
      case 16:
         colorName = "deep_orange";
         break;
      case 17:
         colorName = "brown";
         break;
      case 19:
         colorName = "blue_grey";
         break;
      case 20:
         colorName = "black";
         break;
      case 50:
         colorName = "userChoice";
         break;
      case 77:
         colorName = "fromBackground";
      }

      // Example: opened with 6 and closed with 10 reports the color green; closing with 6 again
      // sends nothing.
      if (this.settings.colorCode != this.defaultColor) {
         AppMetrica.reportEvent("SetColorTheme", Collections.singletonMap("color", (Object) colorName));
      }

   }

   @Override
   public final void onStart() {
      super.onStart();
      WindowManager.LayoutParams attributes = this.window.getAttributes();
      attributes.width = -1;
      this.window.setAttributes(attributes);
   }
}
