/*
 * Builds a confirmation dialog for adding the bookmark passed in the "bookmark" argument, showing
 * its name and an icon chosen by the bookmark's kind. Built-in bookmarks use an app drawable, user
 * bookmarks with their own icon go through FaviconLoader, and any other bookmark shows the bundled
 * default favicon.
 */
package fenromex.msearch.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.favicon.FaviconLoader;
import app.handlers.DialogClickListener2;
import fenromex.msearch.R;
import fenromex.msearch.data.item.Bookmark;

public class AddBookmarkDialogFragment extends DialogFragment {
	public static final int DEFAULT_VALUE = 0;

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		// The "bookmark" argument must be set before the dialog is shown, because the name and
		// icon lookups below read it directly.
		Bookmark bookmark = getArguments().getParcelable("bookmark");
		View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_bookmark_add, null);
		TextView tvText = (TextView) dialogView.findViewById(R.id.tvBookmarkText);
		tvText.setText(bookmark.getName());
		ImageView ivIcon = (ImageView) dialogView.findViewById(R.id.ivBookmarkImage);
		if (!bookmark.isUserBookmark()) {
			// The drawable is found by the bookmark's icon file name as a resource name in this
			// package's drawables.
			ivIcon.setImageResource(getContext().getResources().getIdentifier(bookmark.getIconFileName(), "drawable", getContext().getPackageName()));
		} else if (!bookmark.getIcon().equals("default_favicon.png")) {
			FaviconLoader iconLoader = FaviconLoader.getInstance(getContext());
			iconLoader.load(bookmark.getIcon(), ivIcon, true, bookmark);
		} else {
			ivIcon.setImageResource(R.drawable.default_favicon);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.DialogAddBookmarkTitle);
		builder.setPositiveButton(R.string.CommonAdd, new DialogClickListener2(this, bookmark, 2));
		// Only Add gets a handler; a null listener on Cancel simply dismisses the dialog.
		builder.setNegativeButton(R.string.Cancel, null);
		builder.setView(dialogView);
		return builder.create();
	}
}
