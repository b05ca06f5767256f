package app.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import animation.AnimationFactory;
import animation.AnimationTarget;
import animation.RefreshTask;

import app.data.TaskUtils;

import async.BannerCacheState;
import async.FailureListener;
import async.ResultContinuation;
import async.TaskHandle;
import async.TaskResult;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.internal.measurement.e2_2;
import com.google.android.gms.internal.measurement.g2_2;
import com.google.android.gms.internal.measurement.h2_2;
import com.google.android.gms.internal.measurement.i2_2;
import com.google.android.gms.internal.measurement.j2_2;
import com.google.android.gms.internal.measurement.q2_2;
import com.google.android.gms.internal.measurement.y1_2;
import com.google.firebase.perf.internal.RemoteConfigManager;

import connection.ConnectionCallback;

import factory.ListFactory;

import intrinsics.ViewDragCallback;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.WeakHashMap;

import layout.ChildLayoutParams;

import migration.Migration;

import output.Writable;

import scheduling.EventScheduler;

import state.ValueHolder;

import targets.ViewTarget;

import values.ValueSource;

import viewcompat.Api29Impl;
import viewcompat.OnApplyInsetsListener;
import viewcompat.RetrofitFactory;
import viewcompat.ShareMenuItem;
import viewcompat.ThemeSettings;
import viewcompat.ViewRegistry;
import viewcompat.WindowInsetsInfo;

import views.ViewStateHolder;

public final class MultiAdapter implements OnApplyInsetsListener, ValueSource, RefreshTask, ConnectionCallback, j2_2, ResultContinuation, BannerCacheState, FailureListener, ListFactory {

    public static MultiAdapter instance;
    public Object delegate;

    public MultiAdapter(int mode) {
        switch (mode) {
            case 3:
                if (Build.VERSION.SDK_INT >= 30) {
                    delegate = new RetrofitFactory();
                } else if (Build.VERSION.SDK_INT >= 29) {
                    delegate =  new Api29Impl();
                } else if (Build.VERSION.SDK_INT >= 20) {
                    delegate =  new ThemeSettings();
                } else {
                    delegate =  new ShareMenuItem();
                }
                break;
            case 4:
                delegate =  new LinkedHashMap();
                break;
            case 13:
                break;
            default:
                delegate =  new ArrayList();
                break;
        }
    }

    public MultiAdapter(Object delegate) {
        this.delegate = delegate;
    }

    public MultiAdapter(Context context) {
        delegate = (ClipboardManager) context.getSystemService("clipboard");
    }

    public MultiAdapter(ViewGroup group) {
        delegate = group.getOverlay();
    }

    public static synchronized MultiAdapter getInstance() {
        if (instance == null) {
            instance = new MultiAdapter(0);
        }
        return instance;
    }

    @Override
    public final void onFailure(Exception exception) {
        RemoteConfigManager._lambda$triggerFirebaseRemoteConfigFetchAndActivateOnSuccessfulFetch$1((RemoteConfigManager) delegate, exception);
    }
    @Override
    public final TaskResult onContinue(Object object) {
        Void ignored = (Void) object;
        return TaskUtils.completedTask(Boolean.TRUE);
    }
    @Override
    public final WindowInsetsInfo onApplyWindowInsets(View view, WindowInsetsInfo insets) {
        CoordinatorLayout coordinatorLayout = ((CoordinatorLayout) delegate);
        if (!Objects.equals(coordinatorLayout.n, insets)) {
            coordinatorLayout.n = insets;
            coordinatorLayout.o = insets.getTopInset() > 0;
            coordinatorLayout.setWillNotDraw(!coordinatorLayout.o && coordinatorLayout.getBackground() == null);

            if (!insets.impl.isConsumed()) {
                int childCount = coordinatorLayout.getChildCount();
                for (int i = 0; i < childCount; ++i) {
                    View child = coordinatorLayout.getChildAt(i);
                    WeakHashMap viewMap = ViewRegistry.viewMap;
                    if (child.getFitsSystemWindows()) {
                        if (((ChildLayoutParams) child.getLayoutParams()).callback != null && insets.impl.isConsumed()) {
                            break;
                        }
                    }
                }
            }
            coordinatorLayout.requestLayout();
        }
        return insets;
    }

    // Reads flag overrides from the hermetic data dir, only on debug builds signed with dev or test keys.
    @Override
    public final Object b() {
        Context context = (Context) delegate;
        Object lock = e2_2.f;
        String buildType = Build.TYPE;
        String buildTags = Build.TAGS;
        boolean emptyType = buildType.equals("");
        h2_2 overrides = g2_2.a;
        if ((emptyType || buildType.equals("userdebug")) && (buildTags.contains("dev-keys") || buildTags.contains("test-keys"))) {
            if (Build.VERSION.SDK_INT >= 24 && !context.isDeviceProtectedStorage()) {
                context = context.createDeviceProtectedStorageContext();
            }
            StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskReads();
            h2_2 fileOption;
            try {
                StrictMode.allowThreadDiskWrites();
                File file;
                try {
                    file = new File(context.getDir("phenotype_hermetic", 0), "overrides.txt");
                } catch (RuntimeException e) {
                    Log.e("HermeticFileOverrides", "no data dir", e);
                    file = null;
                }
                if (file != null && file.exists()) {
                    fileOption = new i2_2(file);
                } else {
                    fileOption = overrides;
                }
            } finally {
                StrictMode.setThreadPolicy(policy);
            }
            if (fileOption.a()) {
                File file = (File) fileOption.b();
                y1_2 parsed;
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
                    try {
                        HashMap sections = new HashMap<>();
                        HashMap decodedValues = new HashMap<>();
                        String line;
                        while ((line = reader.readLine()) != null) {
                            // Each line holds a section, a key and a value separated by spaces.
                            String[] parts = line.split(" ", 3);
                            if (parts.length != 3) {
                                Log.e("HermeticFileOverrides",
                                        line.length() != 0 ? "Invalid: ".concat(line) : new String("Invalid: "));
                                continue;
                            }
                            String section = new String(parts[0]);
                            String key = Uri.decode(new String(parts[1]));
                            String value = (String) decodedValues.get(parts[2]);
                            if (value == null) {
                                String rawValue = new String(parts[2]);
                                value = Uri.decode(rawValue);
                                // Long values are cached only when decoding returned the same instance.
                                if (value.length() < 1024 || value == rawValue) {
                                    decodedValues.put(rawValue, value);
                                }
                            }
                            if (!sections.containsKey(section)) {
                                sections.put(section, new HashMap<>());
                            }
                            ((Map) sections.get(section)).put(key, value);
                        }
                        int capacity = String.valueOf(file).length() + 7;
                        new StringBuilder(capacity);
                        parsed = new y1_2(sections);
                    } catch (Throwable e) {
                        try {
                            reader.close();
                        } catch (Throwable closeError) {
                            q2_2.a.d(e, closeError);
                        }
                        throw e;
                    }
                    reader.close();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
                overrides = new i2_2(parsed);
            }
        }
        return overrides;
    }

    public final void addMigrations(Migration... migrations) {
        ViewDragCallback.checkParameterNotNull(migrations, "migrations");
        for (Migration migration : migrations) {
            int startVer = migration.startVersion;
            int endVer = migration.endVersion;

            Map migrateMap = (Map) delegate;

            Object treeMap = migrateMap.get(Integer.valueOf(startVer));

            if (treeMap == null) {
                treeMap = new TreeMap();
                migrateMap.put(Integer.valueOf(startVer), treeMap);
            }

            if (((TreeMap) treeMap).containsKey(Integer.valueOf(endVer))) {
                Objects.toString(((TreeMap) treeMap).get(Integer.valueOf(endVer)));
                Objects.toString(migration);
            }

            ((TreeMap) treeMap).put(Integer.valueOf(endVer), migration);
        }
    }

    // Set clipboard
    public final void setClipboardText(String label, String text) {
        ClipData clipData = ClipData.newPlainText(label, text);
        ((ClipboardManager) delegate).setPrimaryClip(clipData);
    }

    // Get clipboard
    public final String getClipboardText(boolean plainText) {
        return hasClipboardText() && (Build.VERSION.SDK_INT < 31 || plainText) ? String.valueOf(((ClipboardManager) delegate).getPrimaryClip().getItemAt(0).getText()) : "";
    }
    // Check if clipboard has content
    public final boolean hasClipboardText() {
        boolean hasClipboardText = false;
        try {
            if (((ClipboardManager) delegate).hasPrimaryClip() && ((ClipboardManager) delegate).getPrimaryClip() != null && ((ClipboardManager) delegate).getPrimaryClip().getItemCount() > 0) {
                hasClipboardText = true;
            }
        } catch (Exception localException) {
            // Clipboard access failures are treated as an empty clipboard.
        }
        return hasClipboardText;
    }
    @Override
    public final Object whenAll(TaskHandle task) {
        ArrayList arrayList = new ArrayList();
        arrayList.addAll((Collection) delegate);
        return TaskUtils.completedTask(arrayList);
    }
    @Override
    public final Object createList() {
        return new ArrayList();
    }

    @Override
    public final Object getResult(Writable writable) {
        return (ValueHolder) delegate;
    }
    @Override
    public final String getValue() {
        return String.valueOf(((ValueHolder) delegate).value);
    }

    @Override
    public final boolean animateView(Object animatable2Compat, AnimationTarget target) {
        View view = ((ViewTarget) target).view;
        if (view != null) {
            view.clearAnimation();
            view.startAnimation(((AnimationFactory) delegate).createAnimation());
        }
        return false;
    }
    public final void hideView(View view) {
        if (view.getParent() != null) {
            view.setVisibility(8);
        }
        ((ViewStateHolder) delegate).setState(0);
    }

    @Override
    public final void cancel() {

    }

    @Override
    public final void onReset() {

    }

    @Override
    public final void reportConnectionResult(ConnectionResult connectionResult) {
        ((EventScheduler) delegate).handleConnectionResult(connectionResult);
    }
}
