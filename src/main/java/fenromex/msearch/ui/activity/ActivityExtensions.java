package fenromex.msearch.ui.activity;

import flow.ActionFlow;
import flow.FlowDelegate;
import flow.SafeFlowCollect;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.media.s_2;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.lifecycle.LifecycleCoroutineScopeImpl;
import androidx.lifecycle.l_2;
import androidx.lifecycle.m_2;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import data.LoadingLayoutBinding;
import app.extensions.ActionRunnable;
import app.extensions.ExtensionAdapter;
import app.extensions.ExtensionsViewModel;
import app.handlers.ActivityDependencyFactory;
import app.handlers.ExtensionsAnswerHandler;
import app.handlers.ExtensionsClickListener;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.internal.d_2;

import lazy.LazyValue;

import events.ListRefreshEvent;
import events.SingleExtensionUpdate;

import io.appmetrica.analytics.AppMetrica;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import coroutines.CoroutineContext;
import collections.SingletonLists;
import http.HttpAuthCallback;
import intents.IntentUtils;
import scheduling.MainDispatcher;
import intrinsics.ViewDragCallback;
import jobs.SupervisorJobImpl;
import scope.AppScope;

import fenromex.msearch.R;
import fenromex.msearch.util.helpers.ExtensionManager;
import fenromex.msearch.util.helpers.StringUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Lists extensions. It shows the cached list when that is usable, and otherwise subscribes to the
 * view model's answers and asks it to load.
 */
public final class ActivityExtensions extends ActivityWithAnimation{

    private static final String EXTRA_KEY_FROM = "from";

    /**
     * Запускает активити с набором расширений
     *
     * @param activity активити, в котором должно быть запущено данное активити
     * @param from     место откуда вызвано окно
     */
    public static final void start(Activity activity, String from) {
        // The caller's "from" value goes to analytics when the screen opens, and an empty value is
        // reported as "Undefined".
        Intent lIntent = new Intent(activity, ActivityExtensions.class);
        lIntent.putExtra(EXTRA_KEY_FROM, from);
        activity.startActivity(lIntent);
    }

    // Delegated initialization via lazy delegate
    public final LazyValue viewModel = d_2.q(new ActivityDependencyFactory(
            this, 1));

    public final LazyValue extensionsState = d_2.q(new ActivityDependencyFactory(
            this, 0));

    public s_2 binding;
    public ExtensionAdapter extensionAdapter;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reports only on first creation. A restore after recreation carries a non-null bundle and
        // is not counted twice.
        if (savedInstanceState == null) {
            String from = getIntent().getStringExtra(EXTRA_KEY_FROM);
            from = StringUtils.isEmpty(from)? "Undefined" : from;
            HashMap<String, Object> map = new HashMap<>();
            map.put(EXTRA_KEY_FROM, from);
            AppMetrica.reportEvent("OpenAddons", map);
        }
        // Inflated with no parent and not attached. It becomes the content view only after every
        // required child is found.
        View rootView = getLayoutInflater().inflate(R.layout.activity_extensions, null, false);
        int id;
        id = R.id.btnBack;
        Button btnBack = (Button) IntentUtils.findChildViewById(rootView, id);
        // Each failed lookup leaves its id in id, or in id1 for children of errorLayout, and falls
        // through to a throw that names that resource. Only full success returns early.
        missingView:
        if (btnBack != null) {
            id = R.id.btnClose;
            Button btnClose = (Button) IntentUtils.findChildViewById(rootView, id);
            if (btnClose != null) {
                id = R.id.errorLayout;
                View errorLayout = IntentUtils.findChildViewById(rootView, id);
                if (errorLayout != null) {
                    int id1= R.id.btnReload;
                    MaterialButton btnReload= (MaterialButton) IntentUtils.findChildViewById(errorLayout, id1);
                    if (btnReload != null) {
                        id1 = R.id.ivProblem;
                        AppCompatImageView ivProblem = (AppCompatImageView) IntentUtils.findChildViewById(errorLayout, id1);
                        if (ivProblem != null) {
                            ScrollView errorScrollView = (ScrollView) errorLayout;
                            id1 = R.id.tvErrorDesc;
                            TextView tvErrorDesc = (TextView) IntentUtils.findChildViewById(errorLayout, id1);
                            if (tvErrorDesc != null) {
                                HttpAuthCallback errorBinding = new HttpAuthCallback((ScrollView) errorLayout,
                                        btnReload, ivProblem, errorScrollView, tvErrorDesc);
                                View layoutLoadingExtensions = IntentUtils.findChildViewById(rootView, R.id.layoutLoadingExtensions);
                                if (layoutLoadingExtensions != null) {
                                    ScrollView scrollLoading = (ScrollView) layoutLoadingExtensions;
                                    TextView tvLoadingTextView = (TextView) IntentUtils.findChildViewById(layoutLoadingExtensions, R.id.tvLoadingText);
                                    // This child is checked on its own and throws at once, so it
                                    // never reaches the labelled block.
                                    if (tvLoadingTextView == null) {
                                        String missingId = "Missing required view with ID: ";
                                        missingId = missingId.concat(layoutLoadingExtensions.getResources().getResourceName(R.id.tvLoadingText));
                                        throw new NullPointerException(missingId);
                                    }
                                    LoadingLayoutBinding loadingBinding = new LoadingLayoutBinding(scrollLoading, scrollLoading, tvLoadingTextView, 11);
                                    LinearLayout layoutTitle = (LinearLayout) IntentUtils.findChildViewById(rootView, R.id.layoutTitle);
                                    if (layoutTitle != null) {
                                        LinearLayout layoutMain = (LinearLayout) rootView;
                                        RecyclerView rvExtensionsList = (RecyclerView) IntentUtils.findChildViewById(rootView, R.id.rvExtensions);
                                        if (rvExtensionsList != null) {
                                            binding = new s_2(layoutMain, btnBack, btnClose, errorBinding, loadingBinding, layoutTitle, layoutMain, rvExtensionsList);
                                            setContentView((LinearLayout) binding.a);
                                            extensionAdapter = new ExtensionAdapter(this);

                                            ((Button) binding.c).setOnClickListener(new ExtensionsClickListener(this, 0));
                                            ((Button) binding.b).setOnClickListener(new ExtensionsClickListener(this, 1));

                                            ((RecyclerView) binding.h).e0(extensionAdapter);
                                            ((RecyclerView) binding.h).g0(new LinearLayoutManager(1, false));

                                            ((TextView) ((LoadingLayoutBinding) binding.e).loadingText).setText(R.string.ExtensionFormLoading);

                                            ExtensionManager extensionManager= (ExtensionManager) extensionsState.getValue();

                                            // The cache is used only when it is non-empty and no
                                            // check is due. On that path the answer flow is never
                                            // collected and no load is requested.
                                            if(!(extensionManager.cachedExtensions.size() == 0 || extensionManager.isCheckDue())){
                                                showExtensions(extensionManager.cachedExtensions);
                                                applyTheme();
                                                return;
                                            }

                                            FlowDelegate answerFlow= ((ExtensionsViewModel) viewModel.getValue()).readOnlyAnswer;
                                            ExtensionsAnswerHandler answerHandler= new ExtensionsAnswerHandler(this, null);
                                            ActionFlow handledFlow = new ActionFlow(answerFlow, answerHandler);

                                            // Lifecycle scope: created once and kept in the lifecycle
                                            l_2 lifecycle = c;
                                            LifecycleCoroutineScopeImpl scope;
                                            while (true) {
                                                AtomicReference scopeRef = lifecycle.a;
                                                scope = (LifecycleCoroutineScopeImpl) scopeRef.get();
                                                if (scope != null) {
                                                    break;
                                                }
                                                SupervisorJobImpl job = new SupervisorJobImpl(null);
                                                CoroutineContext context = SingletonLists.plus(job, ((AppScope) MainDispatcher.dispatcher).immediate);
                                                scope = new LifecycleCoroutineScopeImpl(lifecycle, context);
                                                boolean stored;
                                                // compareAndSet fails only when a value is present,
                                                // so this loop ends as soon as either store succeeds
                                                // or another scope is visible.
                                                while (true) {
                                                    if (scopeRef.compareAndSet(null, scope)) {
                                                        stored = true;
                                                        break;
                                                    }
                                                    if (scopeRef.get() != null) {
                                                        stored = false;
                                                        break;
                                                    }
                                                }
                                                if (stored) {
                                                    ViewDragCallback.launch(scope, ((AppScope) MainDispatcher.dispatcher).immediate, new m_2(scope, null), 2);
                                                    break;
                                                }
                                            }
                                            // Collection of the handled flow starts before
                                            // loadExtensions is called, so the handler is attached
                                            // when the load answers.
                                            ViewDragCallback.launch(scope, null, new SafeFlowCollect(handledFlow, null), 3);

                                            ((ExtensionsViewModel) viewModel.getValue()).loadExtensions(false);
                                            applyTheme();
                                            return;
                                        }
                                        id = R.id.rvExtensions;
                                    } else {
                                        id = R.id.layoutTitle;
                                    }
                                } else {
                                    id = R.id.layoutLoadingExtensions;
                                }
                                break missingView;
                            }
                        }
                    }
                    String missingId= "Missing required view with ID: ";
                    missingId= missingId.concat(errorLayout.getResources().getResourceName(id1));
                    throw new NullPointerException(missingId);
                }
            }
        }
        String missingId= "Missing required view with ID: ";
        missingId= missingId.concat(rootView.getResources().getResourceName(id));
        throw new NullPointerException(missingId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    final public void onEvent(ListRefreshEvent bUpdateColorsEvent) {
        applyTheme();
    }

    /**
     * Makes the list visible and hides the loading and error panels. The adapter keeps its own
     * list: elements are copied into it, and a null argument leaves it empty.
     */
    public final void showExtensions(ArrayList extensions) {
        ((RecyclerView) binding.h).setVisibility(View.VISIBLE);
        ((ScrollView) ((LoadingLayoutBinding) binding.e).loadingScroll).setVisibility(View.GONE);
        ((ScrollView) ((HttpAuthCallback) binding.d).errorScroll).setVisibility(View.GONE);
        ArrayList list = extensionAdapter.extensions;
        list.clear();
        if(extensions != null){
            list.addAll(extensions);
        }
        extensionAdapter.d();
    }

    /**
     * Also used from onCreate and the refresh event, so the theme is applied on every path that
     * shows content.
     */
    public final void applyTheme() {
        ((LinearLayout) binding.f).setBackgroundColor(ThemeColors.getPrimaryColor());
        C(0, false);
    }

    /**
     * Position -1 is ignored. Valid updates are posted to the list view so they run later on the
     * UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onEvent(SingleExtensionUpdate updateSingleExtensionMessage){
        int position = updateSingleExtensionMessage.position;
        if (position == -1) return;
        ((RecyclerView) binding.h).post(new ActionRunnable(position, 1, this));
    }
}
