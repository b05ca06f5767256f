/*
 * Builds the plain list version of the image menu. It reads image_url from the arguments, derives
 * a unique file name, fills a seven-entry adapter and attaches the click listener directly to the
 * dialog's ListView. onCreateView then makes the dialog cancel on an outside touch and sets its
 * window animation style.
 */
package fenromex.msearch.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import fenromex.msearch.R;

/**
 * вывод диалога сохранения картинки
 * 
 */
public class BrowserImageDialogFragment extends BrowserImageAbstract {

	public BrowserImageDialogFragment() { }

	@Override
	public final Dialog onCreateDialog() {

		activity = getActivity();
		// The arguments must contain image_url, because fileName below is derived from it.
		imageUrl = getArguments().getString("image_url");

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// тащим имя файла из ссылки
		fileName = Uri.parse(imageUrl).getLastPathSegment();
		// The time prefix keeps names distinct across saves. For example, a URL ending in cat.jpg
		// becomes the millisecond count, an underscore and cat.jpg. A URL with no path gives null
		// as the segment.
		fileName = System.currentTimeMillis() + "_" + fileName;

		// привязываем кнопоки
		builder.setTitle(imageUrl);
		// Entry order is the position contract read by BrowserImageDialogFragment$2.
		List<String> stringList = new ArrayList<>();
		stringList.add(getString(R.string.WBVOpenNewTab));
		stringList.add(getString(R.string.WBVCopyLink));
		stringList.add(getString(R.string.WBVShare));
		stringList.add(getString(R.string.AMSharePicture));
		stringList.add(getString(R.string.AMSavePicture));
		stringList.add(getString(R.string.AMImgDesktopBackground));
		stringList.add(getString(R.string.AMImgAppBackground));
		ArrayAdapter<String> adapter = new ArrayAdapter<>(activity,R.layout
				.dialog_item, stringList);
		// пустой слушатель, нажатия обрабатывает слушатель списка
		builder.setAdapter(adapter, new BrowserImageDialogFragment$1(this));


		final AlertDialog alertDialog = builder.create();
		// обрабатывам нажатия на кнопки
		ListView listView = alertDialog.getListView();
		// Putting the listener on the ListView itself lets each item decide whether the dialog
		// closes.
		listView.setOnItemClickListener(new BrowserImageDialogFragment$2(this));

		return alertDialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Relies on dialog already existing when the view is created.
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		// Assigns the animation style the window uses when it shows and hides.
		wlp.windowAnimations = R.style.DialogDownloadAnimation;

		return super.onCreateView(inflater,container,savedInstanceState);
	}
}
