/*
 * Receives the result of a Retrofit call and routes it by type. Type 0 saves downloaded speech
 * audio to the cache and plays it, falling back to speaking the text directly. The other types
 * read an Extension and, when it has an image URL, start a BitmapLoader whose ImageLoadedCallback
 * carries the extension on. Failures and unsuccessful responses end in spoken text for type 0 and
 * in a setup error message otherwise.
 */
package app.handlers;

import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.io.File;
import java.io.FileOutputStream;

import okhttp3.ResponseBody;

import fenromex.msearch.data.item.rest.Extension;
import fenromex.msearch.ui.activity.ActivityWithSuggest;
import fenromex.msearch.ui.fragments.BrowserPageFragment;
import fenromex.msearch.util.helpers.WebViewHelper;
import app.callbacks.ImageLoadedCallback;
import app.imagedownload.BitmapLoader;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handles several Retrofit calls, chosen by type. Type 0 expects an ActivityWithSuggest target and
 * the text to speak as payload. Type 1 expects a WebViewHelper target and a Fragment payload. Any
 * other type expects a FragmentManager target and a Context payload.
 */
@SuppressWarnings("unchecked")
public final class ExtensionCallback implements Callback {

    public final Object target;
    public final Object payload;
    public final int type;

    public ExtensionCallback(int type, Object target, Object payload) {
        this.type = type;
        this.target = target;
        this.payload = payload;
    }

    /**
     * Shortcut for the default branch: type 2 falls through to it, with the activity used as the
     * Context payload.
     */
    public ExtensionCallback(FragmentActivity activity, FragmentManager target) {
        this.type = 2;
        this.payload = activity;
        this.target = target;
    }

    @Override
    public void onResponse(Call call, Response response) {
        switch (type) {
            case 0:
                if(response.isSuccessful() && response.body() != null) {
                    try {
                        final ActivityWithSuggest next = (ActivityWithSuggest) target;

                        // The audio always goes to one fixed file in the cache directory, so each
                        // reply overwrites the previous one.
                        File root = next.getCacheDir();
                        File path = new File(root, "textToSpeak.mp3");

                        // Any failure while reading the body or writing the file lands in the
                        // catch below, so the text is still spoken without the downloaded audio.
                        byte[] data = ((ResponseBody)response.body()).bytes();
                        FileOutputStream fileOutputStream = new FileOutputStream(path);
                        try {
                            fileOutputStream.write(data);
                        } finally {
                            fileOutputStream.close();
                        }
                        next.playTtsFile(path, (String)payload);
                    }
                    catch (Exception e) {
                        ((ActivityWithSuggest)target).speakText((String)payload);
                    }
                } else {
                    ((ActivityWithSuggest)target).speakText((String)payload);
                }
                break;
            case 1:
                if(response.isSuccessful()) {
                    Extension extension = (Extension) response.body();

                    // A reply with no extension or no image URL, or a helper whose activity is
                    // null, is dropped without any message, unlike an unsuccessful response.
                    if(extension != null
                            && !TextUtils.isEmpty(extension.img_url)
                            && ((WebViewHelper) target).activity != null){

                        // The loaded image is handed on through an ImageLoadedCallback built from
                        // this callback, the fragment payload and the extension.
                        new BitmapLoader(((WebViewHelper) target).appContext, extension.img_url).callback =
                                new ImageLoadedCallback(this, (Fragment) payload, extension, 4);
                    }
                } else {
                    BrowserPageFragment.showSetupExtensionError(((WebViewHelper) target).appContext);
                }
                break;
            default:
                if(response.isSuccessful()) {
                    Extension extension = (Extension) response.body();

                    if(extension != null
                            && !TextUtils.isEmpty(extension.img_url) ) {

                        // Same flow as type 1, but the callback gets the Context and
                        // FragmentManager, and there is no activity check.
                        new BitmapLoader((Context) payload, extension.img_url).callback =
                                new ImageLoadedCallback(((Context) payload), (FragmentManager) target, extension, 5);
                    }
                } else {
                    BrowserPageFragment.showSetupExtensionError((Context) payload);
                }
        }
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        // Failure mirrors an unsuccessful response for each type: spoken text for type 0, the
        // setup error otherwise.
        switch (type) {
            case 0:
                ((ActivityWithSuggest)target).speakText((String)payload);
                break;
            case 1:
                BrowserPageFragment.showSetupExtensionError(((WebViewHelper) target).appContext);
                break;
            default:
                BrowserPageFragment.showSetupExtensionError((Context) payload);
        }
    }
}
