/*
 * Routes clicks on the extensions screen by action. Values 0 and 1 both close the screen, and any
 * other value asks the view model to reload the extension list; the error layout's retry button
 * uses 2.
 */
package app.handlers;

import android.view.View;

import app.extensions.ExtensionsViewModel;
import fenromex.msearch.ui.activity.ActivityExtensions;

/**
 * Нажатия на экране расширений: {@code 0} и {@code 1} закрывают экран,
 * иначе — повторная загрузка списка расширений.
 */
public final class ExtensionsClickListener implements View.OnClickListener {

    public final int action;
    public final ActivityExtensions extensions;

    public ExtensionsClickListener(ActivityExtensions extensions, int action) {
        this.action = action;
        this.extensions = extensions;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                extensions.finish();
                return;
            case 1:
                extensions.finish();
                return;
            default:
                ((ExtensionsViewModel) extensions.viewModel.getValue()).loadExtensions(true);
                return;
        }
    }
}
