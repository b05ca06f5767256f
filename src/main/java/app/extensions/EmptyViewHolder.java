package app.extensions;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

import fenromex.msearch.R;

/**
 * <p>Реализация визуального представления при отсутствии расширений.</p>
 */
public final class EmptyViewHolder extends RecyclerView.ViewHolder
{
    /**
     * <p>Конструктор класса {@link @app.extensions.EmptyViewHolder}.</p> визуального представления при отсутствии расширений.
     * @param root основной элемент представления.
     */
    public EmptyViewHolder(View root)
    {
        // This row stands in for the whole list when there are no extensions.
        super(root);

        // The inflated layout must contain tvEmpty, otherwise the null check fails. The text is
        // set once here and never rebound.
        View findViewById = root.findViewById(R.id.tvEmpty);
        Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(...)");

        ((TextView)findViewById).setText(R.string.ExtensionEmpty);
    }
}
