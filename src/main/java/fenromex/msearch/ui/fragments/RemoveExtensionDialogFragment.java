/*
 * Builds the uninstall confirmation dialog for the Extension given in the "extension_info"
 * argument. Title and description are taken in Russian when the device locale language is "ru" and
 * in English otherwise. Each text view is made visible only when its text is non-empty, so an
 * empty text keeps the layout's own visibility. Cancel goes to a DialogDismissListener and
 * Uninstall to a DialogClickListener that receives this fragment.
 */
package fenromex.msearch.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.handlers.DialogClickListener;
import app.handlers.DialogDismissListener;
import app.imagedownload.BitmapLoader;
import fenromex.msearch.R;
import fenromex.msearch.data.item.rest.Extension;
import fenromex.msearch.util.helpers.StringUtils;
import app.touch.CallbackAdapter;

public class RemoveExtensionDialogFragment extends BaseThemeFragment {
	public static final int DEFAULT_VALUE = 0;
	/**
	 * Filled from the arguments each time the dialog is created; it stays null if the argument is
	 * missing.
	 */
	public Extension extension;

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		extension = getArguments().getParcelable("extension_info");
		FragmentActivity activity = getActivity();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.RemoveExtension);
		View view = getLayoutInflater().inflate(R.layout.dialog_fragment_remove_extension, null);
		String desc = "";
		String title = "";
		// With a null extension both texts stay empty, so neither text view is made visible and
		// only the title and buttons are added.
		if (extension != null) {
			if (extension.description != null) {
				// A null ru or en field leaves desc null; StringUtils.isEmpty below then decides
				// whether the view is shown.
				desc = "ru".equals(context.getResources().getConfiguration().locale.getLanguage()) ? extension.description.ru : extension.description.en;
			}
			if (extension.title != null) {
				title = "ru".equals(context.getResources().getConfiguration().locale.getLanguage()) ? extension.title.ru : extension.title.en;
			}

			ImageView ivExtension = (ImageView) view.findViewById(R.id.ivExtension);

			// A BitmapLoader is set up only for a non-empty img_url, with its callback bound to
			// the extension's image view.
			if (!TextUtils.isEmpty(extension.img_url)) {
				BitmapLoader bitmapLoader = new BitmapLoader(this.getActivity().getApplicationContext(), extension.img_url);
				bitmapLoader.callback = new CallbackAdapter(ivExtension, 12);
			}
		}
		TextView tvExtensionName = (TextView) view.findViewById(R.id.tvExtensionName);
		if (!StringUtils.isEmpty(title)) {
			tvExtensionName.setVisibility(View.VISIBLE);
			tvExtensionName.setText(title);
		}
		TextView tvExtensionDesc = (TextView) view.findViewById(R.id.tvExtensionDesc);
		if (!StringUtils.isEmpty(desc)) {
			tvExtensionDesc.setVisibility(View.VISIBLE);
			tvExtensionDesc.setText(desc);
		}
		builder.setNegativeButton(R.string.Cancel, new DialogDismissListener(2));
		builder.setPositiveButton(R.string.CommonUninstall, new DialogClickListener(this, 5));
		builder.setView(view);
		return builder.create();
	}
}
