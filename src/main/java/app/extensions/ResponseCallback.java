/*
 * Retrofit callback that serves several request kinds, chosen by kind. Kind 0 reports the
 * extension list to an ExtensionsViewModel owner. Any kind other than 0 or 1 stores an ad-block
 * script on an ImageRequest owner, and kind 1 ignores both outcomes. The owner is cast to the type
 * its kind expects.
 */
package app.extensions;

import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;

import app.network.ImageRequest;

import fenromex.msearch.data.item.rest.ads.AdBlockScript;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class ResponseCallback implements Callback {
    public final int kind;
    public final Object owner;

    public ResponseCallback(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onFailure(Call call, Throwable th) {
        switch(this.kind) {
            case 0:
                // Passes false, so postFailure picks the message from connectivity; the case then
                // falls through to return.
                ExtensionsViewModel.postFailure((ExtensionsViewModel) this.owner, false);
            case 1:
            default:
                return;
        }
    }

    @Override
    public final void onResponse(Call call, Response response) {
        switch(this.kind) {
            case 0:
                // A non-2xx reply counts as a server failure.
                if (!response.isSuccessful()) {
                    ExtensionsViewModel.postFailure((ExtensionsViewModel) this.owner, true);
                } else {
                    ArrayList arrayList = (ArrayList) response.body();
                    if (arrayList != null) {
                        ExtensionsViewModel extensionsViewModel = (ExtensionsViewModel) this.owner;
                        extensionsViewModel.postExtensions(arrayList);
                        extensionsViewModel.getState().updateExtensions(arrayList);
                    } else {
                        ExtensionsViewModel extensionsViewModel = (ExtensionsViewModel) this.owner;
                        extensionsViewModel.postExtensions(new ArrayList());
                        extensionsViewModel.getState().updateExtensions(new ArrayList());
                    }
                }
            case 1:
                return;
            default:
                // The script is kept on the request object and saved as JSON under
                // block_ads_script; a null response or body leaves both unchanged.
                if (response != null && response.body() != null) {
                    ImageRequest imageRequest = (ImageRequest) this.owner;
                    AdBlockScript adBlockScript = (AdBlockScript) response.body();
                    imageRequest.adBlockScript = adBlockScript;
                    ((SharedPreferences) imageRequest.prefs).edit().putString("block_ads_script", new Gson().toJson(adBlockScript)).apply();
                }
        }
    }
}
