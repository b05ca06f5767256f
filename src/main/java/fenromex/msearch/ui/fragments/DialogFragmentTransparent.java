/*
 * Makes a dialog fragment's window fully see-through: onCreateView clears the window background
 * and onStart sets the dim amount to zero while keeping the dim flag, so nothing behind the dialog
 * is shaded.
 */
package fenromex.msearch.ui.fragments;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public class DialogFragmentTransparent extends DialogFragment {

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    Dialog d = this.getDialog();
    // An all-zero ARGB color is transparent, removing the default dialog background.
    d.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
    return super.onCreateView(inflater, container, savedInstanceState);
  }

  @Override
  public void onStart() {

    super.onStart();
    Window window = this.getDialog().getWindow();
    WindowManager.LayoutParams lp = window.getAttributes();
    // With the dim flag on but dimAmount 0, the window behind stays at full brightness; the
    // attributes are set in onStart because the window is ready by then.
    lp.dimAmount = 0f;
    lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
    window.setAttributes(lp);
  }

}
