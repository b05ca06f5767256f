/*
 * Keeps the extension list for the screen as a state flow of ExtensionAnswer values. The status is
 * 0 before any load, 2 while a request runs, then 1 with a list or -1 with an error message.
 * loadExtensions sends the request, and ResponseCallback later calls postExtensions or postFailure
 * on this object. The lazily built ExtensionManager supplies the cached list on failure.
 */
package app.extensions;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import app.dispatch.LazyExtensionInit;

import java.util.ArrayList;

import fenromex.msearch.R;
import fenromex.msearch.data.item.rest.Extension;
import fenromex.msearch.data.item.rest.SearchRestHelper;
import fenromex.msearch.data.model.ExtensionAnswer;
import fenromex.msearch.util.helpers.ExtensionManager;
import fenromex.msearch.util.helpers.ToastHelper;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

import retrofit2.Call;

public final class ExtensionsViewModel extends AndroidViewModel {
    public final MutableStateFlow answerLiveData;
    public final StateFlow readOnlyAnswer;
    public final Lazy stateLazy;

    public ExtensionsViewModel(Application application) {
        super(application);
        // The ExtensionManager is built on the first getState call, not when the view model is
        // created.
        this.stateLazy = LazyKt.lazy(new LazyExtensionInit(application, 3));
        ExtensionAnswer commonAnswer = new ExtensionAnswer(new ArrayList(), 0, "");
        this.answerLiveData = StateFlowKt.MutableStateFlow(commonAnswer);
        // Observers get this read-only view; only this class and ResponseCallback write
        // answerLiveData.
        this.readOnlyAnswer = FlowKt.asStateFlow(this.answerLiveData);
    }

    public static final void postFailure(ExtensionsViewModel extensionsViewModel, boolean serverFailed) {
        ArrayList localCachedExtensions = extensionsViewModel.getState().cachedExtensions;
        String str;
        // With nothing cached, the error is shown: a server failure or an online device gets the
        // server message, and only an offline device gets the network message.
        if (localCachedExtensions == null || localCachedExtensions.isEmpty()) {
            ArrayList<Extension> emptyList = new ArrayList<>();
            Application application = extensionsViewModel.getApplication();
            if (serverFailed) {
                str = application.getString(R.string.CommonServerError);
            } else if (ToastHelper.isOnline(application)) {
                str = application.getString(R.string.CommonServerError);
            } else {
                str = application.getString(R.string.CommonServerNetError);
            }
            ExtensionAnswer extensionsAnswer = new ExtensionAnswer(emptyList, -1, str);
            extensionsViewModel.answerLiveData.setValue(extensionsAnswer);
            return;
        }

        // A cached list is posted as a normal status-1 answer, so a failed request with a cache
        // looks like a success.
        extensionsViewModel.postExtensions(localCachedExtensions);
    }

    public final ExtensionManager getState() {
        Object value = this.stateLazy.getValue();
        return (ExtensionManager) value;
    }

    public final void loadExtensions(boolean force) {
        // Without force, the call runs only from status 0, so a running load (2), a shown list (1)
        // or an error (-1) is kept.
        if (!force) {
            int status = ((ExtensionAnswer) this.answerLiveData.getValue()).getStatus();
            if (status != 0) {
                return;
            }
        }

        this.answerLiveData.setValue(new ExtensionAnswer(new ArrayList(), 2, ""));
        // The check time is stored before the request is sent, so it is saved even when the
        // request fails.
        this.getState().prefs.edit().putLong("last_check_extensions_time", System.currentTimeMillis()).apply();

        Call<ArrayList<Extension>> call = SearchRestHelper.getExtensions2(this.getApplication());
        call.enqueue(new ResponseCallback(this, 0));
    }

    public final void postExtensions(ArrayList list) {
        ExtensionAnswer extensionsAnswer = new ExtensionAnswer(list, 1, "");
        this.answerLiveData.setValue(extensionsAnswer);
    }
}
