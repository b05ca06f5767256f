/*
 * Download settings screen: picks its layout from the device API level, shows where downloads are
 * saved and stores the user's choice, and wires three download switches. onCreate reads the saved
 * path from the default SharedPreferences. It then builds one of three layouts: a folder-picker
 * row (API 21–27), a radio list of storage paths (API 19), or no path controls at all. Tapping the
 * picker row opens a document-tree chooser with request code 14. onActivityResult handles that
 * result, stores both the tree URI and a resolved path, and refreshes the label through
 * updatePathText. The reset button clears both keys and shows the default label.
 */
package fenromex.msearch.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.google.android.material.switchmaterial.SwitchMaterial;

import java.util.ArrayList;

import app.download.ImageFiles;

import fenromex.msearch.R;
import fenromex.msearch.util.helpers.StringUtils;
import fenromex.msearch.util.helpers.ToastHelper;
import fenromex.msearch.util.helpers.IntentHelper;

import app.handlers.DownloadSwitchListener;
import app.handlers.DownloadDirectoryListener;
import app.handlers.DownloadMode;

public class ActivitySettingsDownload extends ActivityWithAnimation implements View.OnClickListener {

    /**
     * Application context set in onCreate; updatePathText and onActivityResult read it, so neither
     * may run before onCreate.
     */
    public Context context;
    public SharedPreferences preferences;
    public TextView placeText;
    /**
     * Warning shown only in radio mode when the path is not accepted by
     * ImageFiles.isExternalStoragePath, and hidden again otherwise.
     */
    public View sdAttentionView;

    public View titleLayout;

    /**
     * Writes empty strings to both the content-URI key and the path key; onCreate and
     * updatePathText treat an empty path as the default location. Analytics is told the folder is
     * no longer custom before the write.
     */
    public static void resetDownloadPath(Context c) {
        ActivityAnalitics.reportDownloadsFolderChanged(false);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(c);
        preferences.edit().putString("pref_download_content_url", "").putString("pref_download_url", "").apply();
    }

    /**
     * Exactly API 19 gives the radio list, 21 through 27 the document-tree picker, and anything
     * else, including 20 and 28 or later, no path choice. The value is fixed for a device, so
     * callers re-query it rather than caching it.
     */
    public static DownloadMode getDownloadMode() {
        int sdkVersion = android.os.Build.VERSION.SDK_INT;
        if (sdkVersion == 19) {
            return DownloadMode.WithRadio;
        } else if (sdkVersion >= 21 && sdkVersion < 28) {
            return DownloadMode.ChooseDirectory;
        } else {
            return DownloadMode.None;
        }
    }

    /**
     * Trims a storage path for display; path must be non-null. Example:
     * "/storage/emulated/0/Download" loses "/storage/" to give "emulated/0/Download", then
     * "emulated/" to give "0/Download", then everything before the first slash to give
     * "/Download". "/storage/1A2B-3C4D/Music" becomes "/Music". Paths outside /storage/ come back
     * unchanged.
     */
    public static String shortenPath(String path) {

        if (path.startsWith("/storage/") && path.length() > 9) {
            // Формат /storage/something
            path = path.substring(9);

            // Each cut needs text after its prefix, so "/storage/" is returned as is and
            // "/storage/emulated/" ends as "emulated/".
            if (path.startsWith("emulated/") && path.length() > 9)
                path = path.substring(9);

            int ind = path.indexOf("/");
            // The kept slash makes the result start with "/"; with no slash after the volume name,
            // as in "/storage/sdcard", the result is just "sdcard".
            if (ind != -1 && path.length() > (ind + 1))
                path = path.substring(ind);
        }
        return path;
    }

    /**
     * Acts only for request code 14 in picker mode with RESULT_OK and non-null data; a cancelled
     * picker or any other request leaves preferences and the label untouched.
     */
    @Override
    public final void onActivityResult(int executionRequestCode, int resultCode, Intent data) {
        super.onActivityResult(executionRequestCode, resultCode, data);
        // 14 - выбор папки загрузок
        if (executionRequestCode == 14 && getDownloadMode() == DownloadMode.ChooseDirectory && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && resultCode == RESULT_OK && data != null) {
            // Даем доступ токену
            Uri treeUri = data.getData();
            if (treeUri != null) {
                // Persisting the grant keeps write access to the chosen tree after the app
                // restarts.
                getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                String sUri = treeUri.toString();

                // The tree URI is rebuilt from the same string that gets stored, then turned into
                // a document URI for the tree's root so a file path can be resolved from it.
                Uri parsedTreeUri = Uri.parse(sUri);
                String realPath = "";
                // Any exception here is swallowed and leaves realPath empty, which leads to the
                // error toast below.
                try {
                    realPath = ToastHelper.getFilePath(context, DocumentsContract.buildDocumentUriUsingTree(parsedTreeUri, DocumentsContract.getTreeDocumentId(parsedTreeUri)));
                } catch (Exception ignored) {
                }

                if (!StringUtils.isEmpty(realPath)) {
                    // Only the encoded path of the resolved value is stored as the download path,
                    // next to the full tree URI string.
                    Uri parsedTempUri = Uri.parse(realPath);
                    String path = parsedTempUri.getEncodedPath();
                    SharedPreferences.Editor ed = preferences.edit();
                    ed.putString("pref_download_content_url", sUri).putString("pref_download_url", path).apply();
                    ActivityAnalitics.reportDownloadsFolderChanged(true);
                    updatePathText(path);
                } else {
                    ToastHelper.showToast(R.string.SVDownloadErrorGetPath, Toast.LENGTH_LONG, context);
                }
            }
        }
    }

    /**
     * Does nothing in mode None. An empty path, or one accepted by isExternalStoragePath, gets the
     * phone wording (the generic description when empty); any other path gets the SD wording. In
     * radio mode the SD case also shows sdAttentionView and prints the shortened path without a
     * format string. Example in picker mode: an accepted "/storage/emulated/0/Download" is shown
     * through SVDownloadRadioPhoneFormat with "/Download".
     */
    public final void updatePathText(String downPath) {
        if (getDownloadMode() != DownloadMode.None) {
            // SD или телефон
            if ((StringUtils.isEmpty(downPath) || ImageFiles.isExternalStoragePath(context, downPath))) {
                if (getDownloadMode() == DownloadMode.ChooseDirectory) {
                    if (StringUtils.isEmpty(downPath))
                        placeText.setText(getString(R.string.SVDownloadRadioDesc));
                    else
                        placeText.setText(getString(R.string.SVDownloadRadioPhoneFormat, shortenPath(downPath)));
                } else {
                    sdAttentionView.setVisibility(View.GONE);
                    placeText.setText(getString(R.string.SVDownloadRadioDesc));
                }
            } else {
                if (getDownloadMode() == DownloadMode.ChooseDirectory) {
                    placeText.setText(getString(R.string.SVDownloadRadioSDFormat, shortenPath(downPath)));
                } else {
                    sdAttentionView.setVisibility(View.VISIBLE);
                    placeText.setText(shortenPath(downPath));
                }
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this.getApplicationContext();

        setContentView(R.layout.activity_settings_download);

        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Each switch is set from its preference before its listener is attached, so this initial
        // setChecked writes nothing. The integer given to DownloadSwitchListener (0, 1, 2) tells
        // the three switches apart. The first two default to on, the alternative downloader to
        // off.
        SwitchMaterial switcherFileDownload = (SwitchMaterial) findViewById(R.id.switcherFileDownload);
        switcherFileDownload.setChecked(preferences.getBoolean("pref_load_with_asking", true));
        switcherFileDownload.setOnCheckedChangeListener(new DownloadSwitchListener(this, 0));

        SwitchMaterial switcherDownloadNotification = (SwitchMaterial) findViewById(R.id.switcherDownloadPrompt);
        switcherDownloadNotification.setChecked(preferences.getBoolean("pref_dialog_after_loading", true));
        switcherDownloadNotification.setOnCheckedChangeListener(new DownloadSwitchListener(this, 1));

        SwitchMaterial altDownloadSwitch = (SwitchMaterial) findViewById(R.id.switcherDownloadAlt);
        altDownloadSwitch.setChecked(preferences.getBoolean("alt_downloader", false));
        altDownloadSwitch.setOnCheckedChangeListener(new DownloadSwitchListener(this, 2));

        titleLayout = findViewById(R.id.layoutTitle);
        placeText = (TextView) findViewById(R.id.tvDownloadPlace);

        RadioGroup rgChooseDownloadDirectory = (RadioGroup) findViewById(R.id.rgDownloadFolder);

        sdAttentionView = findViewById(R.id.tvSDAttention);

        // Кнопки
        View btnClose = findViewById(R.id.btnClose);
        btnClose.setOnClickListener(this);

        View btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        View linearLayoutDownloadsChoose = findViewById(R.id.layoutDownloadsChoose);
        linearLayoutDownloadsChoose.setOnClickListener(this);
        View btnResetFolder = findViewById(R.id.btnResetFolder);
        View tvTitleDownloadPath = findViewById(R.id.tvTitleDownloadPath);
        btnResetFolder.setOnClickListener(this);
        View btnOpenDownloadFolder = findViewById(R.id.btnOpenDownloadFolder);
        btnOpenDownloadFolder.setOnClickListener(this);

        // An empty string means no folder has been chosen.
        String downPath = preferences.getString("pref_download_url", "");
        DownloadMode mode = getDownloadMode();
        boolean found = false;

        switch (mode) {
            case ChooseDirectory:
                // Picker mode shows the tappable row and reset button, hides the radio list and
                // warning, and fills the label from the saved path.
                tvTitleDownloadPath.setVisibility(View.VISIBLE);
                linearLayoutDownloadsChoose.setVisibility(View.VISIBLE);
                btnResetFolder.setVisibility(View.VISIBLE);
                rgChooseDownloadDirectory.setVisibility(View.GONE);
                sdAttentionView.setVisibility(View.GONE);
                updatePathText(downPath);
                break;
            case WithRadio:
                tvTitleDownloadPath.setVisibility(View.VISIBLE);
                linearLayoutDownloadsChoose.setVisibility(View.GONE);
                btnResetFolder.setVisibility(View.GONE);
                rgChooseDownloadDirectory.setVisibility(View.VISIBLE);

                // Emptied first so the group holds exactly the buttons built below from the
                // current storage paths.
                rgChooseDownloadDirectory.removeAllViews();
                // The first button is kept as the fallback selection for when the saved path
                // matches none.
                RadioButton chosenRadio = null;

                // Ищем доступные пути
                ArrayList<String> storagePaths = ImageFiles
                        .getSecondaryStoragePaths(context);
                for (int i = 0; i < storagePaths.size(); i++) {
                    String p = storagePaths.get(i);

                    RadioButton nextRadioButton = new RadioButton(context);
                    if (chosenRadio == null)
                        chosenRadio = nextRadioButton;
                    nextRadioButton.setTextColor(Color.BLACK);
                    nextRadioButton.setTextSize(16);

                    // Paths accepted by isExternalStoragePath are labelled phone, others SD; the
                    // index is appended only when there are more than two paths, so a third path
                    // at index 2 reads SD 2.
                    String title = context.getString(R.string.SVDownloadRadioPhone);
                    if (!ImageFiles.isExternalStoragePath(context, storagePaths.get(i))) {
                        title = context.getString(R.string.SVDownloadRadioSD);
                        if (storagePaths.size() > 2)
                            title = title + " " + i;
                    }

                    nextRadioButton.setText(title);
                    // The top margin is set after addView, because the button gets layout params
                    // only once the group assigns them. The cast works because RadioGroup's params
                    // extend LinearLayout's.
                    rgChooseDownloadDirectory.addView(nextRadioButton);

                    // Оставим зазор только между строками
                    if (i > 0)
                        ((LinearLayout.LayoutParams) nextRadioButton.getLayoutParams()).topMargin = getResources().getDimensionPixelSize(R.dimen.common_10dp);

                    // A button starts checked only on an exact match with the saved path, which
                    // also updates the label. This happens before its listener is attached, so it
                    // is not reported back.
                    if (!StringUtils.isEmpty(downPath) && downPath.equals(p)) {
                        nextRadioButton.setChecked(true);
                        found = true;
                        updatePathText(p);
                    } else {
                        nextRadioButton.setChecked(false);
                    }

                    // The listener gets the path and its index so that a later tap can store that
                    // choice.
                    nextRadioButton.setOnCheckedChangeListener(new DownloadDirectoryListener(this, p, i));
                }
                // Runs after the listeners are attached. When nothing matched, including an empty
                // saved path, the first path's listener fires as if it had been picked. With no
                // storage paths, nothing is checked.
                if (!found && chosenRadio != null)
                    chosenRadio.setChecked(true);
                break;
            default:
                // Mode None hides all path controls and the label itself.
                linearLayoutDownloadsChoose.setVisibility(View.GONE);
                btnResetFolder.setVisibility(View.GONE);
                rgChooseDownloadDirectory.setVisibility(View.GONE);
                placeText.setVisibility(View.GONE);
                tvTitleDownloadPath.setVisibility(View.GONE);
                break;
        }

        // Цвет тайтла
        titleLayout.setBackgroundColor(theme.getBackgroundColor());

        updateStatusBarColor(0, false);
    }

    /**
     * Close and back finish the screen. The picker row opens the chooser only in picker mode and
     * only if an activity resolves the intent; request code 14 matches onActivityResult. Reset
     * clears stored values, then shows the default label.
     */
    @Override
    public final void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnClose || id == R.id.btnBack)
            this.finish();
        else if (id == R.id.layoutDownloadsChoose) {
            if (getDownloadMode() == DownloadMode.ChooseDirectory) {
                IntentHelper.startActivityForResultIfResolvable(14, this, new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE));
            }
        } else if (id == R.id.btnResetFolder) {
            resetDownloadPath(context);
            updatePathText("");
        } else if (id == R.id.btnOpenDownloadFolder) {
            ImageFiles.openDownloadsList(getApplicationContext());
        }
    }
}
