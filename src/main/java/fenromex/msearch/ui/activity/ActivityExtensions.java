/*
 * Screen that lists extensions. onCreate reports an "OpenAddons" analytics event on first creation
 * only, then finds every required view by hand and throws a NullPointerException naming the first
 * id it cannot find. Once the views are bound, it sets up the adapter. It then either shows the
 * cached extensions at once or collects the view model's answer flow and starts a load. Event-bus
 * events reapply the theme colors or post an update for a single list row.
 */
package fenromex.msearch.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.lifecycle.LifecycleCoroutineScope;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.binding.ErrorViewHolder;
import data.LoadingLayoutBinding;
import app.extensions.ActionRunnable;
import app.extensions.ExtensionAdapter;
import app.extensions.ExtensionsViewModel;
import app.handlers.ActivityDependencyFactory;
import app.handlers.ExtensionsAnswerHandler;
import app.handlers.ExtensionsClickListener;

import com.google.android.material.button.MaterialButton;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.StateFlow;

import events.ListRefreshEvent;
import events.SingleExtensionUpdate;

import io.appmetrica.analytics.AppMetrica;

import java.util.ArrayList;
import java.util.HashMap;

import fenromex.msearch.R;
import fenromex.msearch.databinding.ActivityExtensionsBinding;
import fenromex.msearch.util.helpers.ExtensionManager;
import fenromex.msearch.util.helpers.StringUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class ActivityExtensions extends ActivityWithAnimation{

    /**
     * Used as the intent extra key and also as the analytics parameter name.
     */
    private static final String EXTRA_KEY_FROM = "from";

    /**
     * Запускает активити с набором расширений
     *
     * @param activity активити, в котором должно быть запущено данное активити
     * @param from     место откуда вызвано окно
     */
    public static final void start(Activity activity, String from) {
        Intent lIntent = new Intent(activity, ActivityExtensions.class);
        lIntent.putExtra(EXTRA_KEY_FROM, from);
        activity.startActivity(lIntent);
    }

    // Delegated initialization via lazy delegate
    public final Lazy viewModel = LazyKt.lazy(new ActivityDependencyFactory(
            this, 1));

    /**
     * Both lazies come from the same factory class: index 0 yields the ExtensionManager read in
     * onCreate, and index 1 yields the ExtensionsViewModel.
     */
    public final Lazy extensionsState = LazyKt.lazy(new ActivityDependencyFactory(
            this, 0));

    public ActivityExtensionsBinding binding;
    public ExtensionAdapter extensionAdapter;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null bundle means a fresh start rather than a restore, so recreating the screen, for
        // example after rotation, does not count the open twice.
        if (savedInstanceState == null) {
            String from = getIntent().getStringExtra(EXTRA_KEY_FROM);
            // A missing or empty origin is reported as "Undefined".
            from = StringUtils.isEmpty(from)? "Undefined" : from;
            HashMap<String, Object> map = new HashMap<>();
            map.put(EXTRA_KEY_FROM, from);
            AppMetrica.reportEvent("OpenAddons", map);
        }
        View rootView = getLayoutInflater().inflate(R.layout.activity_extensions, null, false);
        // Holds the id of the last lookup made on rootView, so the throw at the end can name the
        // view that was missing.
        int id;
        id = R.id.btnBack;
        Button btnBack = (Button) rootView.findViewById(id);
        // Each failed check either breaks out of or falls out of this labeled block and reaches a
        // throw below. Only the fully bound path returns from inside the block.
        missingView:
        if (btnBack != null) {
            id = R.id.btnClose;
            Button btnClose = (Button) rootView.findViewById(id);
            if (btnClose != null) {
                id = R.id.errorLayout;
                View errorLayout = rootView.findViewById(id);
                if (errorLayout != null) {
                    // Lookups inside errorLayout are tracked separately in id1, because a failure
                    // there is reported through errorLayout's resources at the first throw below.
                    int id1= R.id.btnReload;
                    MaterialButton btnReload= (MaterialButton) errorLayout.findViewById(id1);
                    if (btnReload != null) {
                        id1 = R.id.ivProblem;
                        AppCompatImageView ivProblem = (AppCompatImageView) errorLayout.findViewById(id1);
                        if (ivProblem != null) {
                            // The error layout's root must be a ScrollView. It is passed as both
                            // the holder's root and its scroll view.
                            ScrollView errorScrollView = (ScrollView) errorLayout;
                            id1 = R.id.tvErrorDesc;
                            TextView tvErrorDesc = (TextView) errorLayout.findViewById(id1);
                            if (tvErrorDesc != null) {
                                ErrorViewHolder errorBinding = new ErrorViewHolder((ScrollView) errorLayout,
                                        btnReload, ivProblem, errorScrollView, tvErrorDesc);
                                View layoutLoadingExtensions = rootView.findViewById(R.id.layoutLoadingExtensions);
                                if (layoutLoadingExtensions != null) {
                                    ScrollView scrollLoading = (ScrollView) layoutLoadingExtensions;
                                    TextView tvLoadingTextView = (TextView) layoutLoadingExtensions.findViewById(R.id.tvLoadingText);
                                    // A missing loading text throws right here rather than through
                                    // the labeled block.
                                    if (tvLoadingTextView == null) {
                                        String missingId = "Missing required view with ID: ";
                                        missingId = missingId.concat(layoutLoadingExtensions.getResources().getResourceName(R.id.tvLoadingText));
                                        throw new NullPointerException(missingId);
                                    }
                                    LoadingLayoutBinding loadingBinding = new LoadingLayoutBinding(scrollLoading, scrollLoading, tvLoadingTextView);
                                    LinearLayout layoutTitle = (LinearLayout) rootView.findViewById(R.id.layoutTitle);
                                    if (layoutTitle != null) {
                                        // The inflated root must be a LinearLayout. It serves as
                                        // both the binding root and the main layout.
                                        LinearLayout layoutMain = (LinearLayout) rootView;
                                        RecyclerView rvExtensionsList = (RecyclerView) rootView.findViewById(R.id.rvExtensions);
                                        if (rvExtensionsList != null) {
                                            binding = new ActivityExtensionsBinding(layoutMain, btnBack, btnClose, errorBinding, loadingBinding, layoutTitle, layoutMain, rvExtensionsList);
                                            setContentView(binding.root);
                                            extensionAdapter = new ExtensionAdapter(this);

                                            binding.btnClose.setOnClickListener(new ExtensionsClickListener(this, 0));
                                            binding.btnBack.setOnClickListener(new ExtensionsClickListener(this, 1));

                                            binding.rvExtensions.setAdapter(extensionAdapter);
                                            binding.rvExtensions.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

                                            binding.loadingLayout.loadingText.setText(R.string.ExtensionFormLoading);

                                            ExtensionManager extensionManager= (ExtensionManager) extensionsState.getValue();

                                            // The cached list is shown only when it is non-empty
                                            // and no check is due. For example, 5 cached entries
                                            // with no check due are shown with no load, while an
                                            // empty cache or a due check goes on to the load
                                            // below.
                                            if(!(extensionManager.cachedExtensions.size() == 0 || extensionManager.isCheckDue())){
                                                showExtensions(extensionManager.cachedExtensions);
                                                applyTheme();
                                                return;
                                            }

                                            // Each value of the view model's state flow goes to
                                            // the answer handler. Collection runs in the lifecycle
                                            // scope, so it stops when the activity is destroyed.
                                            StateFlow answerFlow= ((ExtensionsViewModel) viewModel.getValue()).readOnlyAnswer;
                                            ExtensionsAnswerHandler answerHandler= new ExtensionsAnswerHandler(this, null);
                                            Flow handledFlow = FlowKt.onEach(answerFlow, answerHandler);

                                            // Lifecycle scope: created once and kept in the lifecycle
                                            LifecycleCoroutineScope scope = LifecycleOwnerKt.getLifecycleScope(this);
                                            FlowKt.launchIn(handledFlow, scope);

                                            ((ExtensionsViewModel) viewModel.getValue()).loadExtensions(false);
                                            applyTheme();
                                            return;
                                        }
                                        // The recycler view is missing, so its id is recorded
                                        // before breaking to the throw.
                                        id = R.id.rvExtensions;
                                    } else {
                                        id = R.id.layoutTitle;
                                    }
                                } else {
                                    id = R.id.layoutLoadingExtensions;
                                }
                                // Each failure after the error layout was bound ends here and is
                                // reported through rootView with the id recorded above.
                                break missingView;
                            }
                        }
                    }
                    // Reached when btnReload, ivProblem or tvErrorDesc is missing from the error
                    // layout.
                    String missingId= "Missing required view with ID: ";
                    missingId= missingId.concat(errorLayout.getResources().getResourceName(id1));
                    throw new NullPointerException(missingId);
                }
            }
        }
        // Reached when btnBack, btnClose or the error layout is missing, or through the break
        // above.
        String missingId= "Missing required view with ID: ";
        missingId= missingId.concat(rootView.getResources().getResourceName(id));
        throw new NullPointerException(missingId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    final public void onEvent(ListRefreshEvent bUpdateColorsEvent) {
        applyTheme();
    }

    /**
     * Switches to the list by hiding the loading and error panes. It replaces the adapter's own
     * list in place, so a null argument leaves the list empty, and then redraws every row.
     */
    public final void showExtensions(ArrayList extensions) {
        binding.rvExtensions.setVisibility(View.VISIBLE);
        binding.loadingLayout.loadingScroll.setVisibility(View.GONE);
        binding.errorLayout.errorScroll.setVisibility(View.GONE);
        ArrayList list = extensionAdapter.extensions;
        list.clear();
        if(extensions != null){
            list.addAll(extensions);
        }
        extensionAdapter.notifyDataSetChanged();
    }

    public final void applyTheme() {
        binding.layoutTitle.setBackgroundColor(theme.getToolbarColor());
        updateStatusBarColor(0, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onEvent(SingleExtensionUpdate updateSingleExtensionMessage){
        int position = updateSingleExtensionMessage.position;
        // A position of -1 marks no row, so nothing is posted.
        if (position == -1) return;
        // The row action is posted to the recycler view's queue rather than run immediately.
        binding.rvExtensions.post(new ActionRunnable(position, 1, this));
    }
}
