package fenromex.msearch.ui.fragments;

import android.app.Dialog;

import androidx.appcompat.app.f_2;
import androidx.appcompat.app.j_2;

import app.handlers.DialogActionClickListener;
import fenromex.msearch.R;

/**
 * Alert with the CommonMistake title, the SVVoiceMistake message, and Cancel and More buttons.
 */
public class VoiceMistakeDialog extends androidx.fragment.app.o_2 {
   public static final int defaultCode = 0;

   @Override
   public final Dialog f0() {
      j_2 builder = new j_2(this.h());
      f_2 params = (f_2)builder.b;
      params.d = params.a.getText(R.string.CommonMistake);
      builder.f(R.string.SVVoiceMistake);
      params.i = params.a.getText(R.string.Cancel);
      params.j = null;
      builder.g(R.string.More, new DialogActionClickListener(this, 7));
      return builder.c();
   }
}
