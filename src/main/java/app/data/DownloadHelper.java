/*
 * Turns a WebView download request into a started download, either through the system
 * DownloadManager or through a WorkManager job, and asks the user first when the settings say so.
 * onDownloadRequested stores the request in pendingInfo and asks for storage permission.
 * prepareDownload then reads pendingInfo, works out a file name and MIME type, and builds either a
 * DownloadItem or a DownloadManager request with its destination. askOrDownload either shows a
 * confirmation dialog or calls enqueueDownload, which chooses its path by whether downloadItem is
 * set and records failure in enqueueFailed. The fields carry state between these calls, so
 * prepareDownload has to run before enqueueDownload for the current request.
 */
package app.data;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.DownloadManager.Request;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.impl.WorkManagerImpl;

import app.download.ImageFiles;

import io.appmetrica.analytics.AppMetrica;

import java.io.File;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

import fenromex.msearch.R;
import fenromex.msearch.data.item.DownloadItem;
import fenromex.msearch.data.item.LinkItem;
import fenromex.msearch.ui.activity.ActivityAnalitics;
import fenromex.msearch.ui.activity.ActivitySearchEngine;
import fenromex.msearch.ui.activity.ActivitySettingsDownload;
import fenromex.msearch.ui.activity.ActivityWithAnimation;
import fenromex.msearch.ui.activity.ActivityWithSuggest;
import fenromex.msearch.ui.fragments.BaseWebFragment;
import fenromex.msearch.ui.fragments.DownloadConfirmDialogFragment;
import fenromex.msearch.ui.fragments.DownloadFinishedDialogFragment;
import fenromex.msearch.ui.fragments.ResetDownloadDialogFragment;
import fenromex.msearch.ui.fragments.VideoChoiceDialog;
import fenromex.msearch.util.helpers.DownloadWorker;
import fenromex.msearch.util.helpers.IntentHelper;
import fenromex.msearch.util.helpers.OpenSettingsClickListener;
import fenromex.msearch.util.helpers.StringUtils;
import fenromex.msearch.util.helpers.ToastHelper;

import app.handlers.DownloadMode;
import app.handlers.StorageGrantedTask;

/**
 * Fields are typed Object; the activity constructor stores the download objects in them, and each
 * cast below names the type it holds.
 */
public final class DownloadHelper {
    public String generator;
    public String identifier;
    public Object startedAt;
    /**
     * MIME type of the latest DownloadManager request, sent to analytics when that request is
     * enqueued; it stays "unknown" until prepareDownload sets it.
     */
    public Object downloadMimeType;
    /**
     * Set only when the alternative downloader preference is on. When non-null, enqueueDownload
     * schedules a WorkManager job instead of using DownloadManager.
     */
    public Object downloadItem;
    public Object activity;
    /**
     * Application context rather than the activity, used for preferences, toasts, WorkManager and
     * package queries.
     */
    public Object context;
    public Object downloadManager;
    public Object fragmentManager;
    /**
     * DownloadManager request built by prepareDownload and enqueued later by enqueueDownload.
     */
    public Object downloadRequest;
    /**
     * LinkItem stored by onDownloadRequested. prepareDownload and askOrDownload read it, and
     * askOrDownload casts it without a null check.
     */
    public Object pendingInfo;
    /**
     * Reset at the start of each enqueueDownload and set when neither path could start, so
     * askOrDownload knows whether to show the "started" toast.
     */
    public boolean enqueueFailed;

    /**
     * Packs the file name, size and blob flag into the dialog's argument Bundle under fixed keys
     * and shows it under the tag "DownloadConfirmFragment".
     */
    public static void showConfirmDialog(String fileName, FragmentManager fragmentManager, boolean isBlob, long fileSize) {
        DownloadConfirmDialogFragment downloadConfirmDialogFragment = new DownloadConfirmDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("arg_file_name", fileName);
        bundle.putLong("arg_file_size", fileSize);
        bundle.putBoolean("type_blob", isBlob);
        downloadConfirmDialogFragment.setArguments(bundle);
        downloadConfirmDialogFragment.show(fragmentManager, "DownloadConfirmFragment");
    }

    /**
     * Acts only when the owning activity is an ActivityWithSuggest. Otherwise the request is
     * dropped and pendingInfo is left unchanged.
     */
    public final void onDownloadRequested(String url, String contentDisposition, String mimeType,
                                    WebView view, String title, long contentLength) {
        if (activity instanceof ActivityWithSuggest) {
            pendingInfo = new LinkItem(url, contentDisposition, mimeType, view.getUrl(), title, contentLength);
            ActivityWithAnimation suggestActivity = (ActivityWithSuggest) activity;
            // Request code 9 together with a StorageGrantedTask bound to this helper. The pending
            // LinkItem is stored before the request so that the task has data to work on.
            suggestActivity.requestStoragePermission(9, new StorageGrantedTask(this, 0));
            FragmentActivity fragmentActivity = (FragmentActivity) activity;
            if (fragmentActivity instanceof ActivitySearchEngine) {
                ActivitySearchEngine searchActivity = (ActivitySearchEngine) fragmentActivity;
                BaseWebFragment currentTab = searchActivity.currentTab;
                if (currentTab != null) {
                    WebView webView = currentTab.webView;
                    // The tab is notified only when the download URL is the same page the current
                    // tab's WebView is showing, meaning the page itself navigated to a file.
                    if (webView != null && url.equals(webView.getUrl())) {
                        searchActivity.currentTab.onDownloadFromPage(view, view.getUrl());
                    }
                }
            }
        }
    }

    /**
     * Has two paths. With a downloadItem, the fields go into WorkManager input Data for a
     * DownloadWorker. Without one, the stored DownloadManager request is enqueued once the system
     * download provider is confirmed enabled.
     */
    public final void enqueueDownload() {
        enqueueFailed = false;
        DownloadItem downloadItem = (DownloadItem) this.downloadItem;
        if (downloadItem != null) {
            Context context = (Context) this.context;
            HashMap hashMap = new HashMap();
            String fileName = downloadItem.fileName;
            hashMap.put("url", downloadItem.url);
            hashMap.put("file_name", fileName);
            hashMap.put("mime_type", downloadItem.mimeType);
            hashMap.put("file_size", downloadItem.fileSize);
            WorkManagerImpl workManager = WorkManagerImpl.getInstance(context);
            // The millisecond timestamp keeps work names distinct across repeated downloads of the
            // same file, for example "loading_report.pdf_" followed by the current millis.
            String workName = "loading_" + fileName + "_" + System.currentTimeMillis();
            // APPEND only matters when the same unique name is already queued, which needs the
            // same file name in the same millisecond; the new work is then chained after the
            // existing work.
            ExistingWorkPolicy existingWorkPolicy = ExistingWorkPolicy.APPEND;
            OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(DownloadWorker.class);
            Data inputData = new Data(hashMap);
            Data.toByteArrayInternal(inputData);
            builder.setInputData(inputData);
            workManager.beginUniqueWork(workName, existingWorkPolicy, Collections.singletonList(builder.build())).enqueue();
        } else {
            Context context = (Context) this.context;
            // Sentinel for a failed lookup, such as the provider package not being present. It
            // matches none of the enabled-state constants below, so it ends in the failure toast.
            int applicationEnabledSetting = -111;
            try {
                applicationEnabledSetting = context.getPackageManager()
                        .getApplicationEnabledSetting("com.android.providers.downloads");
            } catch (Exception ignored) {
            }

            // 0 and 1 are the default and enabled states, so only those go on to enqueue. 2 and 3
            // (disabled, disabled by user) get a dialog that leads to settings. Any other value,
            // including the sentinel, gets a plain failure toast.
            if (applicationEnabledSetting != 0 && applicationEnabledSetting != 1) {
                enqueueFailed = true;
                if (applicationEnabledSetting != 2 && applicationEnabledSetting != 3) {
                    ToastHelper.show(context, context.getString(R.string.LoadFileFail), 1);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder((FragmentActivity) this.activity);
                    builder.setMessage(R.string.LoadFileDialogTitleEnableDownloadManager).setCancelable(true);
                    builder.setPositiveButton(R.string.Ok, new OpenSettingsClickListener(this, 0));
                    builder.setNegativeButton(R.string.Cancel, new OpenSettingsClickListener(this, 1));
                    Dialog dialog = builder.create();
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }
            } else {
                try {
                    long enqueue = ((DownloadManager) this.downloadManager).enqueue((Request) this.downloadRequest);
                    // Records the download id with its start time in a shared static cache, keyed
                    // by the id DownloadManager returned.
                    DownloadFinishedDialogFragment.downloadsCache.put(enqueue, System.currentTimeMillis());
                    ActivityAnalitics.reportDownloadStarted((String) this.downloadMimeType, false);
                } catch (Exception e) {
                    // Any exception from enqueue, for example a missing request, is reported as a
                    // failure instead of being thrown to the caller.
                    enqueueFailed = true;
                    ToastHelper.show(context, context.getString(R.string.LoadFileFail), 1);
                }
            }
        }
    }

    /**
     * Works out the file name and MIME type in stages: first from the query string of known video
     * hosts, then from the extension and Content-Disposition text, then from the tag name, and
     * finally from URLUtil.guessFileName. It then sends the result to the alternative downloader
     * or builds a DownloadManager request.
     */
    public final void prepareDownload() {
        LinkItem linkItem = (LinkItem) this.pendingInfo;
        if (linkItem == null) {
            return;
        }

        // Cleared first so that a stale item from an earlier request cannot switch enqueueDownload
        // to the WorkManager path.
        this.downloadItem = null;
        // The URL, disposition, MIME type and ask flag are read from the LinkItem's title, url,
        // description and enabled fields, in that order.
        String url = linkItem.title;
        String disposition = linkItem.url;
        String mimeType = linkItem.description;
        boolean askBeforeLoad = linkItem.enabled;

        String source = linkItem.source;
        Uri uri = Uri.parse(url);
        String downloadDir = "";
        String authority;
        String fileName;
        boolean needsParsing;
        boolean fromVideoSite;
        // A source whose host ends with savefrom.net, sfrom.net or .googlevideo.com counts as a
        // video site. Only for those hosts are the "title" and "mime" query parameters trusted to
        // name the file.
        if (source == null || (authority = Uri.parse(source).getAuthority()) == null || (!authority.endsWith("savefrom.net") && !authority.endsWith("sfrom.net") && !authority.endsWith(".googlevideo.com"))) {
            fileName = "";
            needsParsing = true;
            fromVideoSite = false;
        } else {
            Set<String> parameterNames = uri.getQueryParameterNames();
            if (parameterNames.contains("title") && parameterNames.contains("mime")) {
                try {
                    String query = uri.getQueryParameter("title");
                    // A '%' that is not followed by two hex digits would make URLDecoder throw, so
                    // it becomes '_'. For example, "50%off" becomes "50_off", while "%20" is kept.
                    query = query.replaceAll("%(?![0-9a-fA-F]{2})", "_");
                    // '+' becomes '_' before decoding; otherwise URLDecoder would turn it into a
                    // space.
                    query = query.replaceAll("\\+", "_");

                    fileName = URLDecoder.decode(query, "UTF-8");
                    mimeType = uri.getQueryParameter("mime");

                    if (mimeType == null) {
                        mimeType = "";
                        needsParsing = true;
                    } else {
                        String extensionFromMimeType = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);

                        if (TextUtils.isEmpty(extensionFromMimeType)) {
                            // When MimeTypeMap knows no extension for the type, the subtype after
                            // '/' is used instead, so "video/x-foo" yields "x-foo".
                            int lastIndexOf = mimeType.lastIndexOf('/');

                            if (lastIndexOf != -1) {
                                extensionFromMimeType = mimeType.substring(lastIndexOf + 1, mimeType.length());
                            }
                        }

                        if (!TextUtils.isEmpty(fileName)) {
                            // Example: title "My Clip" with mime "video/mp4" gives "My_Clip.mp4".
                            fileName = fileName.replaceAll(" ", "_") + "." + extensionFromMimeType;
                        }

                        // The parsing stage below is skipped only when both a file name and a MIME
                        // type came from the query.
                        if (!TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(mimeType)) {
                            needsParsing = false;
                        } else {
                            fileName = "";
                            needsParsing = true;
                        }
                    }
                } catch (Exception e) {
                    fileName = "";
                    needsParsing = true;
                }
            } else {
                fileName = "";
                needsParsing = true;
            }
            // Set for every recognised video host, even when the query gave no usable name.
            fromVideoSite = true;
        }
        // A bare "attachment" disposition carries no name, so the URL's last path segment takes
        // its place, for example "attachment" with ".../files/a.zip" becomes "a.zip".
        if (!StringUtils.isEmpty(disposition) && disposition.equals("attachment")) {
            try {
                String lastPathSegment = Uri.parse(url).getLastPathSegment();

                if (!StringUtils.isEmpty(lastPathSegment)) {
                    disposition = lastPathSegment;
                }
            } catch (Exception ignored) {
            }
        }

        // Guarantees a non-null disposition for the string operations that follow.
        if (disposition == null) {
            disposition = "";
        }

        try {
            if (needsParsing) {
                // Extension from the URL, used to correct the MIME type and later to split the
                // base name from the extension.
                String extensionFromUrl = MimeTypeMap.getFileExtensionFromUrl(url);

                if (TextUtils.isEmpty(extensionFromUrl)) {
                    // With no URL extension, the text after the disposition's last dot becomes the
                    // extension. The RFC 5987 forms such as filename*=UTF-8'' are then rewritten
                    // to plain filename= so one lookup handles both.
                    int lastIndexOf = disposition.lastIndexOf(".");

                    if (lastIndexOf != -1 && lastIndexOf + 1 < disposition.length()) {
                        extensionFromUrl = disposition.substring(lastIndexOf + 1);

                        disposition = disposition
                                .replace("filename*=UTF-8\"", "filename=")
                                .replace("filename*=UTF-8''", "filename=")
                                .replace("filename*=UTF-8'", "filename=");
                    }
                } else {
                    // With a URL extension, everything before "filename" is cut off first, so a
                    // leading "attachment; " does not end up in the name.
                    int indexOf = disposition.indexOf("filename");

                    if (indexOf != -1) {
                        disposition = disposition.substring(indexOf);
                    }
                    disposition = disposition
                            .replace("filename*=UTF-8\"", "filename=")
                            .replace("filename*=UTF-8''", "filename=")
                            .replace("filename*=UTF-8'", "filename=");
                }

                // The MIME type is replaced with the one mapped from the extension; MimeTypeMap
                // may return null for an unknown extension.
                if (!extensionFromUrl.equals("")) {
                    mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extensionFromUrl);
                }

                try {
                    String decoded = URLDecoder.decode(disposition, "UTF-8");

                    // Takes the value after the last "filename=" (9 characters) up to ';' and
                    // removes the surrounding quotes. Example: `filename="a b.pdf"; size=3` gives
                    // `a b.pdf`. Without a match, the whole decoded disposition becomes the name.
                    int lastIndexOf = decoded.lastIndexOf("filename=");
                    if (lastIndexOf != -1) {
                        decoded = decoded.substring(lastIndexOf + 9);
                        int indexOf = decoded.indexOf(";");
                        if (indexOf != -1) {
                            decoded = decoded.substring(0, indexOf);
                        }
                        if (decoded.startsWith("\"")) {
                            decoded = decoded.substring(1);
                        }
                        if (decoded.endsWith("\"")) {
                            decoded = decoded.substring(0, decoded.length() - 1);
                        }
                    }
                    fileName = decoded;
                } catch (Exception ignored) {
                }

                if (StringUtils.isEmpty(fileName)) {
                    // Only for video hosts: a missing MIME type is taken from the URL's "mime"
                    // parameter, and the name is built from the pending item's tagName plus an
                    // extension, with ".mp4" as the default.
                    if (fromVideoSite && StringUtils.isEmpty(mimeType) && !StringUtils.isEmpty(url)) {
                        Uri parse = Uri.parse(url);
                        if (parse.getQueryParameterNames().contains("mime")) {
                            mimeType = parse.getQueryParameter("mime");
                        }
                        if (!StringUtils.isEmpty(((LinkItem) this.pendingInfo).tagName)) {
                            String tagName = ((LinkItem) this.pendingInfo).tagName;
                            if (StringUtils.isEmpty(mimeType)) {
                                fileName = tagName + ".mp4";
                            } else {
                                String extensionFromMimeType = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
                                if (StringUtils.isEmpty(extensionFromMimeType)) {
                                    fileName = tagName + ".mp4";
                                } else {
                                    fileName = tagName + '.' + extensionFromMimeType;
                                }
                            }
                        }
                    }
                    // Last resort, which combines the URL, disposition and MIME type.
                    if (StringUtils.isEmpty(fileName)) {
                        fileName = URLUtil.guessFileName(url, disposition, mimeType);
                    }
                }

                try {
                    // Decodes again, since names from the URL or from guessFileName can still be
                    // percent-encoded.
                    fileName = URLDecoder.decode(fileName, "UTF-8");
                } catch (Exception ignored) {
                }

                // Finds where the extension starts. For "clip.mp4" with extension "mp4", index 4
                // gives the base "clip". Without a match, the position is assumed from the
                // extension's length counted back from the end.
                int extensionIndex = fileName.lastIndexOf(".".concat(extensionFromUrl));
                if (extensionIndex == -1) {
                    extensionIndex = fileName.length() - (extensionFromUrl.length() + 1);
                }

                String baseName;
                try {
                    baseName = fileName.substring(0, extensionIndex);
                } catch (Exception e) {
                    baseName = fileName;
                }

                try {
                    // A base made only of '?' and spaces is replaced. An empty base gives
                    // "DownloadFile.mp4", because replaceFirst with "" inserts at the start.
                    if (baseName.matches("^[? ]*$")) {
                        fileName = fileName.replaceFirst(baseName, "DownloadFile");
                    }
                } catch (Exception e) {
                    // A base such as "??" is not a valid regex, so replaceFirst throws, and this
                    // branch builds "DownloadFile" plus the extension directly.
                    fileName = "DownloadFile" + fileName.substring(extensionIndex);
                }
            }

            // Every path passes through this step, so the name can never point outside the chosen
            // folder.
            fileName = stripDirectories(fileName);

            // With the alternative downloader on, no DownloadManager request is built; a
            // DownloadItem is prepared and askOrDownload then takes the WorkManager path.
            if (PreferenceManager.getDefaultSharedPreferences((Context) this.context).getBoolean("alt_downloader", false)) {
                this.downloadItem = new DownloadItem(System.currentTimeMillis(), ((LinkItem) this.pendingInfo).timestamp, fileName, mimeType, url);
                askOrDownload(fileName, askBeforeLoad);
            } else {
                // The request takes the WebView's cookies for the URL so that downloads needing a
                // session still work. It is titled with the final file name and later set to
                // notification visibility 1, which shows progress and completion.
                this.downloadRequest = new DownloadManager.Request(uri);
                ((Request) this.downloadRequest).setMimeType(mimeType);
                this.downloadMimeType = mimeType;

                ((Request) this.downloadRequest).addRequestHeader("Cookie", CookieManager.getInstance().getCookie(url));
                ((Request) this.downloadRequest).setTitle(fileName);

                String string = PreferenceManager.getDefaultSharedPreferences((Context) this.context).getString("pref_download_url", "");
                DownloadMode downloadMode = ActivitySettingsDownload.getDownloadMode();
                // In mode None, a stored custom path is always cleared by the finally block and
                // the download goes to public Downloads. On API 28 and above, a one-time dialog
                // also appears if that path differed from Downloads.
                if (downloadMode == DownloadMode.None && !StringUtils.isEmpty(string)) {
                    try {
                        String absolutePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
                        if (!string.equals(absolutePath)) {
                            if (Build.VERSION.SDK_INT >= 28) {
                                ResetDownloadDialogFragment.showOnce((FragmentActivity) this.activity);
                            }
                        }
                    } catch (Exception ignored) {
                    } finally {
                        ActivitySettingsDownload.resetDownloadPath((Context) this.context);
                    }
                } else {
                    downloadDir = string;
                }

                // An empty folder, or an external-storage path outside ChooseDirectory mode, goes
                // to public Downloads. An existing folder gets a file URI inside it.
                if (StringUtils.isEmpty(downloadDir) || (ImageFiles.isExternalStoragePath((Context) this.context, downloadDir) && downloadMode != DownloadMode.ChooseDirectory)) {
                    ((Request) this.downloadRequest).setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
                }  else if (new File(downloadDir).exists()) {
                    ((Request) this.downloadRequest).setDestinationUri(Uri.withAppendedPath(Uri.fromFile(new File(downloadDir)), fileName));
                } else {
                    // A stored folder that no longer exists is cleared, the user is told, and the
                    // download falls back to public Downloads.
                    ActivitySettingsDownload.resetDownloadPath((Context) this.context);
                    ToastHelper.showRes(R.string.SVDownloadNotAvailableFolder, 1, (Context) this.context);
                    ((Request) this.downloadRequest).setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
                }

                ((Request) this.downloadRequest).setNotificationVisibility(1);

                // Offer to play a direct video link instead of downloading it
                if (!fromVideoSite && (url.endsWith(".mp4") || url.endsWith(".avi") || url.endsWith(".3gp") || url.endsWith(".3g2") || url.endsWith("x-flv")) && IntentHelper.createVideoIntent(url).resolveActivity(((Context) this.context).getPackageManager()) != null) {
                    // Reached only for non-video-host URLs ending in a listed video suffix that
                    // some installed app can play. The dialog is shown once per tag, and no
                    // download is started from here.
                    FragmentManager fragmentManager = (FragmentManager) this.fragmentManager;
                    if (fragmentManager != null && fragmentManager.findFragmentByTag("DialogFragmentLoadVideo") == null) {
                        VideoChoiceDialog videoChoiceDialog = new VideoChoiceDialog();
                        Bundle bundle = new Bundle();
                        bundle.putString("video_url", url);
                        videoChoiceDialog.setArguments(bundle);
                        videoChoiceDialog.show(fragmentManager, "DialogFragmentLoadVideo");
                        AppMetrica.reportEvent("DialogPlayOrDownloadVideoShow");
                    }
                } else {
                    askOrDownload(fileName, askBeforeLoad);
                }
            }
        } catch (Exception e) {
            // Any exception while preparing is reported as a single failure toast, and nothing is
            // enqueued.
            ToastHelper.showRes(R.string.LoadFileFailed, 1, (Context) this.context);
        }
    }

    /**
     * Keeps only the text after the last '/' or '\'. For example, "../../x.apk" becomes "x.apk",
     * while "", "." and ".." become "DownloadFile".
     */
    private static String stripDirectories(String name) {
        if (name == null) {
            return null;
        }
        int cut = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        String base = name.substring(cut + 1);
        if (base.isEmpty() || base.equals(".") || base.equals("..")) {
            return "DownloadFile";
        }
        return base;
    }

    /**
     * The dialog is shown only when the "pref_load_with_asking" preference (default true) and the
     * passed flag are both true; otherwise the download is enqueued right away.
     */
    public final void askOrDownload(String name, boolean enabled) {
        if (Boolean.valueOf(PreferenceManager.getDefaultSharedPreferences((Context) this.context).getBoolean("pref_load_with_asking", true)).booleanValue() && enabled) {
            showConfirmDialog(name, (FragmentManager) this.fragmentManager, false, ((LinkItem) this.pendingInfo).timestamp);
            return;
        }
        enqueueDownload();
        // The "started" toast appears only when enqueueDownload did not flag a failure.
        if (!enqueueFailed) {
            ToastHelper.showRes(R.string.LoadFileBegin, 0, (Context) this.context);
        }
    }

    /**
     * The constructor has to receive a live activity, because it keeps that activity for dialogs
     * and takes the application context and DownloadManager from it.
     */
    public DownloadHelper(FragmentActivity activity, FragmentManager fragmentManager) {
        generator = ".googlevideo.com";
        identifier = "title";
        startedAt = "mime";
        downloadMimeType = "unknown";
        downloadItem = null;
        this.activity = activity;
        Context applicationContext = activity.getApplicationContext();
        context = applicationContext;
        // "download" is the DownloadManager system service name.
        downloadManager = (DownloadManager) applicationContext.getSystemService("download");
        this.fragmentManager = fragmentManager;
    }
}
