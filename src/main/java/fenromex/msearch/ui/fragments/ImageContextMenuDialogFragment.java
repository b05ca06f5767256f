/*
 * Shows a long-press menu for an image whose URL comes from the arguments under image_url, with
 * that URL as its title and eight actions listed, from opening in a new tab to setting it as a
 * background. The activity, imageUrl and shareText fields inherited from ShareImageDialogFragment
 * are filled in here before the list is built.
 */
package fenromex.msearch.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import app.handlers.DialogActionClickListener;
import app.handlers.ImageMenuClickListener;
import fenromex.msearch.R;
import fenromex.msearch.util.helpers.StringUtils;

public class ImageContextMenuDialogFragment extends ShareImageDialogFragment {


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A tap outside the dialog cancels it; the call also sets the open and close animation,
        // and returning null adds no view of its own.
        getDialog().setCanceledOnTouchOutside(true);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogDownloadAnimation;
        return null;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        activity = getActivity();
        imageUrl = getArguments().getString("image_url");

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        shareText = StringUtils.toShareText(imageUrl);
        builder.setTitle(imageUrl);
        List<String> items = new ArrayList<>();
        items.add(getString(R.string.WBVOpenNewTab));
        items.add(getString(R.string.WBVCopyLink));
        items.add(getString(R.string.WBVShare));
        items.add(getString(R.string.AMSharePicture));
        items.add(getString(R.string.AMFindPicture));
        items.add(getString(R.string.AMSavePicture));
        items.add(getString(R.string.AMImgDesktopBackground));
        items.add(getString(R.string.AMImgAppBackground));
        builder.setAdapter(new ArrayAdapter<>(activity,
                        R.layout.dialog_item, items),
                new DialogActionClickListener(this, 3));
        AlertDialog alert = builder.create();
        // This replaces the item listener that the builder installed from
        // DialogActionClickListener, so taps on the list reach ImageMenuClickListener, and the
        // list's positions follow the order items were added above.
        alert.getListView().setOnItemClickListener(new ImageMenuClickListener(this));
        return alert;
    }
}
