package app.handlers;

import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;

import app.binding.ErrorViewHolder;
import app.data.RetrofitFactory;
import fenromex.msearch.data.model.ExtensionAnswer;
import fenromex.msearch.ui.activity.ActivityExtensions;

/**
 * Обрабатывает ответ загрузки расширений:
 * <ul>
 *   <li>{@code 1} — показать список расширений;</li>
 *   <li>{@code -1} — показать ошибку и кнопку повтора;</li>
 *   <li>{@code 2} — показать индикатор загрузки.</li>
 * </ul>
 */
public final class ExtensionsAnswerHandler extends k9.g_2 implements r9.p_2 {

    /**
     * Set by a() and read by e(). The argument passed to e() itself is not used.
     */
    public Object result;
    public final ActivityExtensions extensions;

    public ExtensionsAnswerHandler(ActivityExtensions extensions,
                                   i9.e_2 continuation) {
        super(continuation);
        this.extensions = extensions;
    }

    @Override
    public final i9.e_2 a(Object value,
                          i9.e_2 continuation) {
        // Each answer gets a fresh handler that carries its value, so state from one answer does
        // not carry into the next.
        ExtensionsAnswerHandler handler = new ExtensionsAnswerHandler(extensions, continuation);
        handler.result = value;
        return handler;
    }

    @Override
    public final Object e(Object result) {
        ExtensionAnswer answer = (ExtensionAnswer) this.result;
        switch (answer.getStatus()) {
            // On error the retry button gets ExtensionsClickListener action 2, which reloads. The
            // loading view and list are hidden; 0 and 8 are View.VISIBLE and View.GONE.
            case -1:
                // показать error layout с текстом ошибки
                ((ScrollView) ((ErrorViewHolder) extensions.binding.d).root).setVisibility(0);
                ((TextView) ((ErrorViewHolder) extensions.binding.d).errorText).setText(answer.getError());
                ((MaterialButton) ((ErrorViewHolder) extensions.binding.d).retryButton)
                        .setOnClickListener(new ExtensionsClickListener(extensions, 2));
                ((ScrollView) ((RetrofitFactory) extensions.binding.e).second).setVisibility(8);
                ((RecyclerView) extensions.binding.h).setVisibility(8);
                break;

            // Showing the list is left to the activity. This branch does not touch the loading or
            // error views.
            case 1:
                extensions.showExtensions(answer.getExtensionList());
                break;

            // Loading state: the progress view is shown and the error view and list are hidden.
            case 2:
                ((ScrollView) ((RetrofitFactory) extensions.binding.e).second).setVisibility(0);
                ((ScrollView) ((ErrorViewHolder) extensions.binding.d).root).setVisibility(8);
                ((RecyclerView) extensions.binding.h).setVisibility(8);
                break;

            // Any other status leaves every view as it is.
            default:
                break;
        }
        return f9.h_2.a;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        // Builds a handler for the answer and runs e at once, returning the same unit value that e
        // returns.
        ExtensionsAnswerHandler handler = (ExtensionsAnswerHandler) a((ExtensionAnswer) p1, (i9.e_2) p2);
        f9.h_2 unit = f9.h_2.a;
        handler.e(unit);
        return unit;
    }
}
