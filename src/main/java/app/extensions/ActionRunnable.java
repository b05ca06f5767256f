/*
 * Runs one deferred UI action, chosen by an integer mode, that applies the stored id to the stored
 * target object. Callers build it with a target whose type matches the mode and post it to a
 * view's queue. ExtensionCheckListener does this with mode 0 to refresh one extensions row after a
 * switch is turned off. The fields are final, so an instance performs one fixed action every time
 * it runs.
 */
package app.extensions;

import android.app.NotificationManager;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

import fenromex.msearch.ui.activity.ActivityExtensions;
import fenromex.msearch.ui.fragments.MainFeedFragment;
import fenromex.msearch.ui.fragments.ScrollBackListener;

/**
 * <p>Реализация выполняемого действия.</p>
 * <p>Используется для выполнения различных действий.</p>
 */
public final class ActionRunnable implements Runnable
{
    /**
     * <p>Поле типа int</p> - режим отображения.
     */
    public final int mode;

    /**
     * <p>Поле цели.</p>
     */
    public final Object target;

    /**
     * <p>Поле типа int</p> - индекс.
     */
    public final int id;

    /**
     * <p>Конструктор класса {@link @app.extensions.ActionRunnable}.</p> выполняемого действия.
     */
    public ActionRunnable(int id, int mode, Object target)
    {
        this.mode = mode;
        this.target = target;
        this.id = id;
    }

    /**
     * <p>Метод для выполнения действия.</p>
     */
    @Override
    public final void run()
    {
        // The mode fixes the target type: 0 ExtensionAdapter, 1 ActivityExtensions, 2
        // ScrollBackListener, anything else NotificationManager. The id is a row position or a
        // notification id.
        int mode = this.mode;
        int id = this.id;
        Object target = this.target;

        switch (mode)
        {
            case 0:
            {
                ExtensionAdapter extensionAdapter = (ExtensionAdapter)target;
                Intrinsics.checkNotNullParameter(extensionAdapter, "this$0");

                // A failure while notifying the adapter is printed and swallowed, so the posted
                // action cannot crash the UI thread.
                try
                {
                    extensionAdapter.notifyItemRangeChanged(id, 1);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                return;
            }
            case 1:
            {
                ActivityExtensions activityExtensions = (ActivityExtensions)target;

                Intrinsics.checkNotNullParameter(activityExtensions, "this$0");

                // The activity's adapter field may not be set yet; a null value reaches the helper
                // below, which throws an exception naming extensionAdapter instead of refreshing.
                RecyclerView.Adapter adapter = activityExtensions.extensionAdapter;
                if (adapter != null)
                {
                    adapter.notifyItemRangeChanged(id, 1);
                    return;
                }

                Intrinsics.throwUninitializedPropertyAccessException("extensionAdapter");

                throw null;
            }
            case 2:
            {
                ScrollBackListener mainFeedReloadRunnable = (ScrollBackListener)target;

                int requestNone = MainFeedFragment.REQUEST_NONE;
                // The id goes unchanged to the fragment reached through the listener's fragment
                // field.
                mainFeedReloadRunnable.fragment.reloadIfScrolledFar(id);

                return;
            }
            default:
            {
                ((NotificationManager)target).cancel(id);
            }
        }
    }
}
