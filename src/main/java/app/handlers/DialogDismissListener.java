package app.handlers;

import android.content.DialogInterface;

/**
 * Кнопка диалога без собственного действия: диалог просто закрывается.
 */
public final class DialogDismissListener implements DialogInterface.OnClickListener {

    public final int kind;

    public DialogDismissListener(int kind) {
        this.kind = kind;
    }

    /**
     * An AlertDialog closes after a button click whatever this method does.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Дополнительных действий нет ни для одного варианта.
    }
}
