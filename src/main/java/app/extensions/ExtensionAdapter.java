/*
 * Feeds a RecyclerView with one row per Extension in the extensions list, or a single empty-state
 * row when the list is empty. Binding fills in the title, description, icon and more-info link. It
 * sets the switch from an ExtensionManager that is created lazily and shared with
 * ExtensionCheckListener. Toggling the switch goes to ExtensionCheckListener, and the more-info
 * text goes to ClickHandler kind 0, which opens the URL in ActivitySearchEngine.
 */
package app.extensions;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.switchmaterial.SwitchMaterial;

import app.dispatch.LazyExtensionInit;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;

import fenromex.msearch.R;
import fenromex.msearch.data.item.rest.Extension;
import fenromex.msearch.data.item.rest.StringLoc;
import fenromex.msearch.util.helpers.ExtensionManager;
import fenromex.msearch.util.helpers.StringUtils;

/**
 * <p>Вариант адаптера расширений.</p>
 */
public final class ExtensionAdapter extends RecyclerView.Adapter
{
    /**
     * <p>Поле типа {@link @androidx.fragment.app.FragmentActivity}</p> - экран для расширений.
     */
    public final FragmentActivity activity;

    /**
     * <p>Поле массива расширений.</p>
     */
    public final ArrayList extensions;

    /**
     * <p>Поле типа {@link @kotlin.Lazy}</p> - отложенно создаваемый менеджер расширений.
     */
    public final Lazy extensionsLazy;

    /**
     * <p>Конструктор класса {@link @app.extensions.ExtensionAdapter}.</p> варианта адаптера расширений.
     */
    public ExtensionAdapter(FragmentActivity activity)
    {
        super();
        Intrinsics.checkNotNullParameter(activity, "activity");
        this.activity = activity;
        extensions = new ArrayList<>();
        // The manager is built by LazyExtensionInit with mode 2 only when a row first binds or a
        // switch is turned off, not when the adapter is constructed.
        extensionsLazy = LazyKt.lazy(new LazyExtensionInit(this, 2));
    }

    /**
     * <p>Метод получения количества элементов.</p>
     */
    @Override
    public final int getItemCount()
    {
       // An empty list still reports one item so the empty-state row appears: 0 extensions give 1
       // row of type 0, while 3 give 3 rows of type 1.
       return extensions.size() == 0 ? 1 : extensions.size();
    }

    /**
     * <p>Метод получения типа элементов.</p>
     */
    @Override
    public final int getItemViewType(int position)
    {
       // The type depends only on whether the list is empty, never on position, so the list holds
       // either one empty row or only extension rows.
       return extensions.size() == 0 ? 0 : 1;
    }

    /**
     * <p>Метод привязки нового элемента в списке по позиции.</p>
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // The empty-state holder sets its text in its constructor, so there is nothing to bind.
        if (!(holder instanceof ExtensionViewHolder))
        {
            return;
        }

        Object extensionObj = extensions.get(position);
        Intrinsics.checkNotNullExpressionValue(extensionObj, "get(...)");

        Extension extension = (Extension)extensionObj;
        ExtensionViewHolder extensionHolder = (ExtensionViewHolder)holder;

        TextView titleView = extensionHolder.title;
        Context context = titleView.getContext();

        String titleText = null;
        StringLoc titleLoc = extension.title;
        if (titleLoc != null)
        {
            titleText = titleLoc.getDesc(context);
        }
        if (StringUtils.isEmpty(titleText))
        {
            // A missing or empty localized title hides the view (8 is View.GONE) instead of
            // leaving a blank line; 0 is View.VISIBLE.
            titleView.setVisibility(8);
        }
        else
        {
            titleView.setVisibility(0);
            StringLoc titleLocValue = extension.title;
            String title = null;
            if (titleLocValue != null)
            {
                title = titleLocValue.getDesc(context);
            }
            titleView.setText(title);
        }

        String descText = null;
        StringLoc descLoc = extension.description;
        if (descLoc != null)
        {
            descText = descLoc.getDesc(context);
        }
        if (StringUtils.isEmpty(descText))
        {
            TextView desc = extensionHolder.description;
            desc.setVisibility(8);
        }
        else
        {
            TextView desc2 = extensionHolder.description;
            desc2.setVisibility(0);
            String desc = null;
            StringLoc descLocValue = extension.description;
            if (descLocValue != null)
                desc = descLocValue.getDesc(context);
            extensionHolder.description.setText(desc);
        }

        String imgUrl = extension.img_url;
        // Without an image URL, any pending load on the icon is cleared first, so a recycled row
        // cannot later receive another extension's image, and then the puzzle icon is set.
        if (StringUtils.isEmpty(imgUrl))
        {
            ImageView icon = extensionHolder.icon;
            Glide.clear(icon);
            icon.setImageResource(R.drawable.ic_puzzle_outline);
        }
        else
        {
            // ImageLoadListener with kind 0 puts the puzzle icon back if loading fails.
            ImageLoadListener listener = new ImageLoadListener(holder, 0);
            ImageView icon2 = extensionHolder.icon;
            Glide.with(context).load(Uri.parse(imgUrl)).placeholder(R.drawable.ic_puzzle_outline)
                    .fitCenter().listener(listener).into(icon2);
        }

        Object extensionsObj = extensionsLazy.getValue();
        Intrinsics.checkNotNullExpressionValue(extensionsObj, "getValue(...)");
        ExtensionManager extensionManager = (ExtensionManager)extensionsObj;

        // The switch is on when the extension is found in the manager's active list.
        boolean isExtensionInstalledInSma = ExtensionManager.indexOfExtension(extension, extensionManager.activeExtensions) != -1;
        SwitchMaterial switcher = extensionHolder.switcher;
        // The old listener is removed before setChecked, so setting the state of a recycled row
        // does not install or remove an extension. A new listener bound to this row's position is
        // attached afterwards.
        switcher.setOnCheckedChangeListener(null);
        switcher.setChecked(isExtensionInstalledInSma);
        SwitchMaterial switcher2 = extensionHolder.switcher;
        ExtensionCheckListener extensionListener = new ExtensionCheckListener(this, extension, position, holder);
        switcher2.setOnCheckedChangeListener(extensionListener);

        String moreUrl = extension.success_url;
        // The more-info link appears only when success_url is non-empty.
        if (StringUtils.isEmpty(moreUrl))
        {
            TextView moreText = extensionHolder.moreText;
            moreText.setVisibility(8);
        }
        else
        {
            TextView moreText2 = extensionHolder.moreText;
            moreText2.setVisibility(0);
            TextView moreText3 = extensionHolder.moreText;
            ClickHandler clickListener = new ClickHandler(0, this, moreUrl);
            moreText3.setOnClickListener(clickListener);
        }
    }

    /**
     * <p>Создание держателя представления по типу элемента.</p>
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        Intrinsics.checkNotNullParameter(parent, "parent");

        RecyclerView.ViewHolder holder;

        // Only types 0 and 1 exist; any other value throws IllegalStateException.
        if (viewType != 0)
        {
            if (viewType != 1)
                throw new IllegalStateException("Отсутствует холдер");

            View view2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.extension_item, parent, false);
            Intrinsics.checkNotNullExpressionValue(view2, "inflate(...)");
            holder = new ExtensionViewHolder(view2);
        }

        else
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_result, parent, false);
            Intrinsics.checkNotNullExpressionValue(view, "inflate(...)");
            holder = new EmptyViewHolder(view);
        }

        return holder;
    }
}
