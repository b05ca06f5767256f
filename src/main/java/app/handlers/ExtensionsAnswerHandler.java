package app.handlers;

import fenromex.msearch.data.model.ExtensionAnswer;
import fenromex.msearch.ui.activity.ActivityExtensions;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/**
 * Обрабатывает ответ загрузки расширений:
 * <ul>
 *   <li>{@code 1} — показать список расширений;</li>
 *   <li>{@code -1} — показать ошибку и кнопку повтора;</li>
 *   <li>{@code 2} — показать индикатор загрузки.</li>
 * </ul>
 */
public final class ExtensionsAnswerHandler extends SuspendLambda implements Function2<Object, Object, Object> {

    /**
     * Set by create() and read by invokeSuspend(). The argument passed to invokeSuspend() itself
     * is not used.
     */
    public Object result;
    public final ActivityExtensions extensions;

    public ExtensionsAnswerHandler(ActivityExtensions extensions,
                                   Continuation continuation) {
        super(2, continuation);
        this.extensions = extensions;
    }

    @Override
    public final Continuation create(Object value,
                                     Continuation continuation) {
        // Each answer gets a fresh handler that carries its value, so state from one answer does
        // not carry into the next.
        ExtensionsAnswerHandler handler = new ExtensionsAnswerHandler(extensions, continuation);
        handler.result = value;
        return handler;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ExtensionAnswer answer = (ExtensionAnswer) this.result;
        switch (answer.getStatus()) {
            // On error the retry button gets ExtensionsClickListener action 2, which reloads. The
            // loading view and list are hidden; 0 and 8 are View.VISIBLE and View.GONE.
            case -1:
                // показать error layout с текстом ошибки
                extensions.binding.errorLayout.root.setVisibility(0);
                extensions.binding.errorLayout.errorText.setText(answer.getError());
                extensions.binding.errorLayout.retryButton
                        .setOnClickListener(new ExtensionsClickListener(extensions, 2));
                extensions.binding.loadingLayout.loadingScroll.setVisibility(8);
                extensions.binding.rvExtensions.setVisibility(8);
                break;

            // Showing the list is left to the activity. This branch does not touch the loading or
            // error views.
            case 1:
                extensions.showExtensions(answer.getExtensionList());
                break;

            // Loading state: the progress view is shown and the error view and list are hidden.
            case 2:
                extensions.binding.loadingLayout.loadingScroll.setVisibility(0);
                extensions.binding.errorLayout.root.setVisibility(8);
                extensions.binding.rvExtensions.setVisibility(8);
                break;

            // Any other status leaves every view as it is.
            default:
                break;
        }
        return Unit.INSTANCE;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        // Builds a handler for the answer and runs invokeSuspend at once, returning the same unit
        // value that invokeSuspend returns.
        ExtensionsAnswerHandler handler = (ExtensionsAnswerHandler) create((ExtensionAnswer) p1, (Continuation) p2);
        Unit unit = Unit.INSTANCE;
        handler.invokeSuspend(unit);
        return unit;
    }
}
