package app.extensions;

import android.graphics.Bitmap;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import fenromex.msearch.R;

/**
 * <p>Реализация слушателя результата загрузки изображения.</p>
 */
public final class ImageLoadListener implements RequestListener
{
    /**
     * <p>Поле исходного источника изображения.</p>
     */
    public final Object source;

    /**
     * <p>Поле типа int</p> - вариант поведения слушателя.
     */
    public final int kind;

    /**
     * <p>Конструктор класса {@link @app.extensions.ImageLoadListener}.</p> слушателя загрузки изображения.
     */
    public ImageLoadListener(Object source, int kind)
    {
        // With kind 0 the source must be an ExtensionViewHolder. Any other kind never touches the
        // source.
        this.kind = kind;
        this.source = source;
    }

    /**
     * <p>Метод установки иконки-заглушки в представление расширения.</p>
     * @return true, если заглушка установлена
     */
    public final boolean showPlaceholder()
    {
        // Only kind 0 sets the puzzle icon. The result says whether an icon was set.
        switch (kind)
        {
            case 0:
                ((ExtensionViewHolder)((RecyclerView.ViewHolder)source)).icon.setImageResource(R.drawable.ic_puzzle_outline);

                return true;
            default:
                return false;
        }
    }

    /**
     * <p>Обработчик ошибки при загрузке изображения.</p>
     * <p>Вызывается, когда изображение не может быть загружено.</p>
     */
    @Override
    public final boolean onException(Exception exception, Object model, Target target, boolean isFirstResource)
    {
        // Both branches give the same result, that of showPlaceholder(). The model must be a Uri.
        int i = kind;

        switch (i)
        {
            case 0:
                Uri uri = (Uri)model;

                return showPlaceholder();
            default:
            {
                Uri uri2 = (Uri)model;

                return showPlaceholder();
            }
        }
    }

    /**
     * <p>Обработчик готовности изображения для отображения.</p>
     * <p>Вызывается, когда изображение успешно загружено.</p>
     */
    @Override
    public final boolean onResourceReady(Object res, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource)
    {
        // On success this method sets nothing and returns false, so the loader puts the image in
        // the view. With kind 0 the resource must be a GlideDrawable, and with any other kind a
        // Bitmap, or the cast throws ClassCastException.
        int i = kind;

        switch (i)
        {
            case 0:
                GlideDrawable gifDrawable = (GlideDrawable)res;
                Uri uri = (Uri)model;

                return false;
            default:
            {
                Bitmap bitmap2 = (Bitmap)res;

                Uri uri2 = (Uri)model;

                return false;
            }
        }
    }
}
