/*
 * A dialog button listener that ignores its kind and does nothing, while AlertDialog still closes
 * itself after the click.
 */
package fenromex.msearch.ui.fragments;

import android.content.DialogInterface;

public final class EmptyDialogClickListener implements DialogInterface.OnClickListener
{
    public EmptyDialogClickListener(int kind) { }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
    }
}
