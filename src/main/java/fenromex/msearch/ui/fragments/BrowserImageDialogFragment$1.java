/*
 * Click listener given to AlertDialog.setAdapter that ignores every click, because item taps are
 * handled by the ListView listener installed afterwards.
 */
package fenromex.msearch.ui.fragments;

import android.content.DialogInterface;

final class BrowserImageDialogFragment$1 implements DialogInterface.OnClickListener{
	final BrowserImageDialogFragment fragment;

	BrowserImageDialogFragment$1(BrowserImageDialogFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(DialogInterface dialog, int item) {

	}
}
