/*
 * Abstract base for screens with an address field and a search field. onCreate gives both fields
 * one shared focus handler class and one shared text watcher class, passing 0 for the address
 * field and 1 for the search field. It then paints the background and status bar from the theme,
 * and a list-refresh event repeats that painting. The view fields are used right after
 * super.onCreate, so they must already be assigned by then.
 */
package fenromex.msearch.ui.activity;

import app.favicon.FaviconLoader;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import app.handlers.EditFocusListener;
import app.handlers.EditKeyboardRunnable;
import app.handlers.EditTextWatcher;

import events.ListRefreshEvent;

import fenromex.msearch.R;
import fenromex.msearch.ui.fragments.FragmentCallback;
import fenromex.msearch.ui.fragments.LoadingDialogFragment;
import fenromex.msearch.ui.view.ImageViewWithLoadListener;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class ActivityEdit extends ActivityWithAnimation implements FragmentCallback {

    public EditText addressEdit;
    public EditText searchEdit;
    public TextView errorView;
    public TextView hintView;
    public ImageViewWithLoadListener faviconView;
    public ImageButton clearButton;
    public ImageButton searchButton;
    public View backgroundView;

    public boolean loadingFlag=false;
    public boolean autoFocus = true;

    public FaviconLoader sessionStore;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Both fields must be non-null here, or onCreate throws a NullPointerException.
        addressEdit.setOnFocusChangeListener(new EditFocusListener(this, 0));
        searchEdit.setOnFocusChangeListener(new EditFocusListener(this, 1));
        addressEdit.addTextChangedListener(new EditTextWatcher(this, 0));
        searchEdit.addTextChangedListener(new EditTextWatcher(this, 1));

        backgroundView.setBackgroundColor(theme.getToolbarColor());
        updateStatusBarColor(0, false);
    }

    /**
     * Runs on the main thread when a ListRefreshEvent is posted, so a theme change recolors the
     * screen without recreating it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ListRefreshEvent event) {
        backgroundView.setBackgroundColor(theme.getToolbarColor());
        updateStatusBarColor(0, false);
    }

    public final void showLoadingDialog() {
        String loadingText = getString(R.string.SBEVSaveNewUserBookmark);

        // The tag lookup keeps a second loading dialog from being stacked while one is shown. The
        // isFinishing check skips showing a fragment on an activity that is closing.
        if (!isFinishing() && getSupportFragmentManager().findFragmentByTag("DialogFragmentLoading") == null) {
            LoadingDialogFragment fragment = new LoadingDialogFragment();
            Bundle args = new Bundle();
            args.putString("text_loading", loadingText);
            fragment.setArguments(args);
            fragment.show(getSupportFragmentManager(), "DialogFragmentLoading");
        }
    }

    public final void showSearchInput() {
        hintView.setVisibility(View.GONE);
        searchEdit.requestFocus();
        // The keyboard runnable runs 300 ms after requestFocus, once focus has moved to the search
        // field.
        searchEdit.postDelayed(new EditKeyboardRunnable(this, 27), 300);
        errorView.setVisibility(View.GONE);
    }

}
