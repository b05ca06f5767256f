/*
 * Reacts to an extension row's switch by turning the extension on or off. Turning it on hands the
 * activity, extension and row position to SetupExtensionDialog.installExtension. Turning it off
 * edits the shared ExtensionManager directly and then refreshes the row.
 */
package app.extensions;

import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.switchmaterial.SwitchMaterial;

import kotlin.jvm.internal.Intrinsics;

import fenromex.msearch.data.item.rest.Extension;
import fenromex.msearch.ui.fragments.SetupExtensionDialog;
import fenromex.msearch.util.helpers.ExtensionManager;

/**
 * <p>Реализация прослушивания переключателя для установки расширений.</p>
 */
public final class ExtensionCheckListener implements CompoundButton.OnCheckedChangeListener
{
    /**
     * <p>Поле типа {@link @app.extensions.ExtensionAdapter}</p> - адаптер расширений.
     */
    public final ExtensionAdapter adapter;

    /**
     * <p>Поле типа {@link @fenromex.msearch.data.item.rest.Extension}</p> - расширение.
     */
    public final Extension extension;

    /**
     * <p>Поле типа int</p> - позиция.
     */
    public final int position;

    /**
     * <p>Поле типа {@link @androidx.recyclerview.widget.RecyclerView.ViewHolder}</p> - держатель представления расширения.
     */
    public final RecyclerView.ViewHolder holder;

    /**
     * <p>Конструктор класса {@link @app.extensions.ExtensionCheckListener}.</p> переключателя для установки расширений.
     */
    public ExtensionCheckListener(ExtensionAdapter adapter, Extension extension, int i, RecyclerView.ViewHolder holder)
    {
        this.adapter = adapter;
        this.extension = extension;
        this.position = i;
        this.holder = holder;
    }

    /**
     * <p>Обработчик изменения состояния переключателя.</p>
     * <p>Используется для активации или отключения расширения и управления его состоянием в списке.</p>
     */
    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean state)
    {
        ExtensionAdapter adapter = this.adapter;
        Intrinsics.checkNotNullParameter(adapter, "this$0");
        Extension extension = this.extension;
        Intrinsics.checkNotNullParameter(extension, "$extension");
        RecyclerView.ViewHolder viewHolder = this.holder;
        Intrinsics.checkNotNullParameter(viewHolder, "$holder");

        int i = this.position;
        // Turning on only starts installation; this listener does not touch the active list or
        // refresh the row itself.
        if (state)
            SetupExtensionDialog.installExtension(adapter.activity, extension, false, i);
        else
        {
            Object obj = adapter.extensionsLazy.getValue();
            Intrinsics.checkNotNullExpressionValue(obj, "getValue(...)");
            ExtensionManager extensionManager = (ExtensionManager)obj;

            // The extension is marked as used even when it turns out not to be in the active list.
            extensionManager.markExtensionUsed(extension);

            int indexOfExtension = ExtensionManager.indexOfExtension(extension, extensionManager.activeExtensions);
            // The list is saved only when an entry was actually removed; -1 means the extension
            // was not active, so nothing is written.
            if (indexOfExtension != -1)
            {
                extensionManager.activeExtensions.remove(indexOfExtension);
                extensionManager.saveExtensionList();
            }

            SwitchMaterial switchMaterial = ((ExtensionViewHolder)viewHolder).switcher;

            // The refresh is posted to the switch's queue as ActionRunnable mode 0, so
            // notifyItemRangeChanged runs after this callback returns. It rebinds the row, which
            // reads the switch state from the active list again.
            ActionRunnable actionRunnable = new ActionRunnable(i, 0, adapter);
            switchMaterial.post(actionRunnable);
        }
    }
}
