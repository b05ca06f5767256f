/*
 * Holds the five views of one extension row, looked up once when the holder is created so that
 * binding can reuse them.
 */
package app.extensions;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.switchmaterial.SwitchMaterial;

import kotlin.jvm.internal.Intrinsics;

import fenromex.msearch.R;

/**
 * <p>Реализация визуального представления расширения.</p>
 */
public final class ExtensionViewHolder extends RecyclerView.ViewHolder
{
    /**
     * <p>Поле визуального представления иконки расширения.</p>
     */
    public final ImageView icon;

    /**
     * <p>Поле визуального представления названия расширения.</p>
     */
    public final TextView title;

    /**
     * <p>Поле визуального представления подробностей расширения.</p>
     */
    public final TextView moreText;

    /**
     * <p>Поле визуального представления описания расширения.</p>
     */
    public final TextView description;

    /**
     * <p>Поле переключателя между состояниями расширения.</p>
     */
    public final SwitchMaterial switcher;

    /**
     * <p>Конструктор класса {@link @app.extensions.ExtensionViewHolder}.</p> визуального представления расширения.
     * @param itemView основной элемент представления.
     */
    public ExtensionViewHolder(View itemView)
    {
        // super stores itemView as the row's root view for RecyclerView.
        super(itemView);

        // Each lookup is checked for null, so a layout missing any of these ids fails here with an
        // exception; ExtensionAdapter inflates extension_item for these holders.
        View findViewById = itemView.findViewById(R.id.ivExtensions);
        Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(...)");
        icon = (ImageView)findViewById;

        View findViewById2 = itemView.findViewById(R.id.tvExtensionTitle);
        Intrinsics.checkNotNullExpressionValue(findViewById2, "findViewById(...)");
        title = (TextView)findViewById2;

        // moreText is the link that ExtensionAdapter shows only when an extension has a
        // success_url.
        View findViewById3 = itemView.findViewById(R.id.tvMoreExtension);
        Intrinsics.checkNotNullExpressionValue(findViewById3, "findViewById(...)");
        moreText = (TextView)findViewById3;

        View findViewById4 = itemView.findViewById(R.id.tvExtensionText);
        Intrinsics.checkNotNullExpressionValue(findViewById4, "findViewById(...)");
        description = (TextView)findViewById4;

        // The switch is the control ExtensionAdapter sets during binding and
        // ExtensionCheckListener uses to post its row refresh.
        View findViewById5 = itemView.findViewById(R.id.switcherExtensionDownload);
        Intrinsics.checkNotNullExpressionValue(findViewById5, "findViewById(...)");

        switcher = (SwitchMaterial)findViewById5;
    }
}
