/*
 * Shows a dialog that wipes the kinds of browser data the user ticks when Clear is pressed.
 * onCreate keeps the activity and a DataUtils helper. onCreateView inflates the layout, pre-checks
 * the history and cache boxes and shows the size of the WebView data folder. onClick runs the
 * history, cache and password steps in that order, each only if its box is checked; the history
 * step sets dataCleared, which the cache step reads to decide whether visual-history images go
 * too. Steps wrapped in try blocks print or report their failures to AppMetrica and let the later
 * steps run.
 */
package fenromex.msearch.ui.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewDatabase;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.checkbox.MaterialCheckBox;

import io.appmetrica.analytics.AppMetrica;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import app.network.DataUtils;
import app.network.SuggestCache;
import app.download.ImageFiles;
import app.history.HistoryTrimTask;
import app.history.SearchRepository;
import fenromex.msearch.R;
import fenromex.msearch.util.helpers.SearchHistory;
import fenromex.msearch.util.helpers.ToastHelper;
import fenromex.msearch.util.helpers.VisualHistory;
import kotlin.Pair;
import sorting.ListComparator;

/**
 * Диалоги очистки данных приложения
 */

public class ClearAppDataDialogFragment extends BaseThemeFragment implements View.OnClickListener {

    public static final int NO_FLAGS = 0;

    public Dialog dialog;
    public MaterialCheckBox clearHistoryBox, clearCacheBox, clearPasswordBox;
    public FragmentActivity activity;
    public DataUtils cacheHelper;
    /**
     * Becomes true in onClick when the history box is checked; the cache branch of the same click
     * reads it to decide whether to also delete the visual history images.
     */
    public boolean dataCleared = false;



    /**
     * Builds a throwaway WebView only to call clearCache(true), which drops the WebView cache
     * including disk files, then destroys it. Creating a WebView must happen on the UI thread;
     * onClick calls this from a click handler. Any exception is printed and ignored.
     */
    @SuppressWarnings("deprecation")
    public static void clearWebViewCache(Context context) {
        try {
            WebView webView = new WebView(context);
            webView.clearCache(true);
            webView.destroy();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();

        cacheHelper = new DataUtils();


    }



    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        dialog = getDialog();
        // requestFeature must run before the dialog's content is set, so it is done here before
        // the view is returned; the transparent window background leaves only the inflated layout
        // visible.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        View v = inflater.inflate(R.layout.dialog_fragment_clear_app_data,null);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAlphaAnimation;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        clearHistoryBox = v.findViewById(R.id.chBoxClearHistory);
        // History and cache start checked; the password box keeps the state the layout gives it.
        clearHistoryBox.setChecked(true);
        clearCacheBox = v.findViewById(R.id.chBoxClearСache);
        clearCacheBox.setChecked(true);

        clearPasswordBox = v.findViewById(R.id.chBoxClearPassword);


        v.findViewById(R.id.btnCancelClear).setOnClickListener(this);
        v.findViewById(R.id.btnClear).setOnClickListener(this);


        TextView tvSize = v.findViewById(R.id.tvSizeCache);

        // A null from getDataFolderSize, for a missing folder or one with no directory entry,
        // shows as 0.00 MB. Example: 1,572,864 bytes gives 1.5, formatted as "1.50 MB"; Locale.US
        // keeps the decimal point a dot in every device language.
        Double dataFolderSize = getDataFolderSize();
        if (dataFolderSize == null) dataFolderSize = 0.0;
        String webViewFolderSize = String.format(Locale.US,"%.2f MB", dataFolderSize);

        tvSize.setText(webViewFolderSize);

        return v;
    }

    // size in MB of the first directory entry after sorting, or null if there is none
    private Double getDataFolderSize() {
        File webViewFolder = DataUtils.getWebViewDataDir(getActivity().getApplicationContext());

        if (webViewFolder.exists()) {
            // collectFileSizes fills this with Pair entries whose first is a path string and whose
            // second is a byte count, as the casts below rely on.
            List fileSizes = new ArrayList();
            DataUtils.collectFileSizes(webViewFolder, fileSizes);

            // Sorting is skipped for zero or one entry; with a single entry the loop returns it if
            // it is a directory.
            if (fileSizes.size() > 1) {
                Comparator comparator = new ListComparator(9);
                Collections.sort(fileSizes, comparator);
            }

            for (Object item : fileSizes) {
                Pair pair = (Pair) item;
                File file = new File((String) pair.getFirst());
                if (file.isDirectory()) {
                    // Bytes to MB by dividing by 1024 twice: 3,145,728 bytes gives 3.0.
                    return ((Number) pair.getSecond()).doubleValue() / (1024.0 * 1024.0);
                }
            }
        }

        return null;
    }

    @Override
    public final void onClick(View view) {

        switch (view.getId()) {
            case R.id.btnClear:
                // Fetched once so the history branch can clear form data and the password branch
                // can clear HTTP auth entries.
                WebViewDatabase webViewData = WebViewDatabase.getInstance(activity);

                if (clearHistoryBox.isChecked()){
                    dataCleared = true;
                    SearchHistory.getInstance(getActivity().getApplicationContext()).clearQueries();
                    SearchRepository repository = SearchRepository.getInstance(getActivity());
                    // Runs on a new thread so the repository work stays off the UI thread; the
                    // click does not wait, so the toast may appear before it ends.
                    new Thread(new HistoryTrimTask(repository, 0)).start();
                    VisualHistory.getInstance(activity.getApplicationContext()).clear();
                    try {
                        webViewData.clearFormData();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                if (clearCacheBox.isChecked()){
                    clearWebViewCache(activity.getApplicationContext());
                    Context suggestContext = activity.getApplicationContext();
                    // Creates the shared SuggestCache.instance if it does not exist yet, so
                    // clearing its preferences below never hits null.
                    if (SuggestCache.instance == null) {
                        synchronized (SuggestCache.class) {
                            SuggestCache.instance = new SuggestCache(suggestContext);
                        }
                    }
                    // apply() changes the in-memory preferences at once and writes them to disk in
                    // the background.
                    SuggestCache.instance.prefs.edit().clear().apply();
                    // Deletes every child of the WebView data folder but keeps the folder itself;
                    // listFiles() returns null on an I/O error, which skips the loop.
                    File webViewFolder = DataUtils.getWebViewDataDir(activity.getApplicationContext());
                    if (webViewFolder.exists()) {
                        File[] files = webViewFolder.listFiles();
                        if (files != null) {
                            for (File file : files) {
                                DataUtils.deleteRecursively(file);
                            }
                        }
                    }


                    // Visual-history images are removed only when the history box was also
                    // checked, since dataCleared is set only in that branch.
                    if (dataCleared) {
                        Context appContext = activity.getApplicationContext();
                        try {
                            ImageFiles.clearVisHistoryImages(appContext, true);
                        } catch (Throwable e) {
                            // Only Exception subclasses are reported; an Error is caught and
                            // dropped. A report that fails is printed instead.
                            if (e instanceof Exception){
                                try {
                                    AppMetrica.reportError("clearApplicationData", (Exception) e);
                                } catch (Exception e_) {
                                    e_.printStackTrace();
                                }
                            }
                        }
                    }
                }

                if (clearPasswordBox.isChecked()){
                    try {
                        webViewData.clearHttpAuthUsernamePassword();
                    } catch (Throwable e) {
                        if (e instanceof Exception){
                            try {
                                AppMetrica.reportError("webViewDataBase_clearHttpAuthUsernamePassword", (Exception) e);
                            } catch (Exception e_) {
                                e_.printStackTrace();
                            }
                        }
                    }
                    try {
                        // From API 21, removeAllCookies(null) clears without a callback and
                        // flush() writes the cookie store to disk; older APIs use the deprecated
                        // synchronous calls.
                        if( Build.VERSION.SDK_INT >= 21) {
                            CookieManager.getInstance().removeAllCookies(null);
                            CookieManager.getInstance().flush();
                        } else {
                            CookieManager cookieManager = CookieManager.getInstance();
                            cookieManager.removeAllCookie();
                            cookieManager.removeSessionCookie();
                        }
                    } catch (Throwable e) {
                        if (e instanceof Exception){
                            try {
                                AppMetrica.reportError("clear_cookie", (Exception) e);
                            } catch (Exception e_) {
                                e_.printStackTrace();
                            }
                        }
                    }
                }

                // The done toast shows after any Clear press, even with every box unchecked.
                ToastHelper.showToast(R.string.DialogClearDone,0,activity);

                dialog.cancel();

                break;
            case R.id.btnCancelClear:
                dialog.cancel();
                break;
        }
    }
}
