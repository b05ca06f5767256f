/*
 * Shows a dialog describing a saved offline page taken from the "bookmark" parcelable argument:
 * its URL, file size and save date, each hidden when missing. Cancel and Open are handled by
 * separate listeners, and Open gets this fragment and 4. onCreateView only attaches a window
 * animation, so the builder's view stays as the content.
 */
package fenromex.msearch.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import app.handlers.DialogClickListener;
import app.handlers.DialogDismissListener;
import fenromex.msearch.R;
import fenromex.msearch.data.history.SaveBookmark;
import fenromex.msearch.util.helpers.StringUtils;
import fenromex.msearch.util.helpers.ToastHelper;

public class OfflinePageDialogFragment extends BaseThemeFragment
{
    public static final int DEFAULT_MODE = 0;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // A missing argument bundle or bookmark makes this method throw.
        bookmark = getArguments().getParcelable("bookmark");

        LayoutInflater layoutInflater = requireActivity().getLayoutInflater();
        View figure = layoutInflater.inflate(R.layout.dialog_fragment_offline_page, null);
        TextView textView = figure.findViewById(R.id.tvOfflineDomain);
        if (StringUtils.isEmpty(bookmark.url)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(bookmark.url);
        }
        textView = figure.findViewById(R.id.tvOfflineFileSize);
        long filesize = bookmark.size;
        // A size of zero or less hides the size line.
        if (filesize > 0) {
            String sizeText = ToastHelper.formatSize(filesize);
            textView.setText(getString(R.string.DialogOfflineSize, sizeText));
        } else {
            textView.setVisibility(View.GONE);
        }

        textView = figure.findViewById(R.id.tvOfflineDate);
        long time = bookmark.time;
        // A time of 0 hides the date line. Otherwise the millisecond timestamp is formatted as
        // day.month.year in the configuration's locale.
        if (time == 0) {
            textView.setVisibility(View.GONE);
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(time);
            String date = new SimpleDateFormat("dd.MM.yyyy",
                    requireContext().getResources().getConfiguration().locale).format(calendar.getTime());
            textView.setText(getString(R.string.DialogOfflineDate, date));
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setTitle(R.string.DialogOfflineTitle);
        builder.setNegativeButton(R.string.Cancel, new DialogDismissListener(1));
        builder.setPositiveButton(R.string.DialogOfflineOpen, new DialogClickListener(this, 4));
        builder.setView(figure);
        return builder.create();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // getDialog is non-null here because DialogFragment creates the dialog before it asks for
        // a view.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.windowAnimations = R.style.DialogDownloadAnimation;
        // Returning null keeps the view set on the builder as the dialog's only content.
        return null;
    }

    public SaveBookmark bookmark;
}
