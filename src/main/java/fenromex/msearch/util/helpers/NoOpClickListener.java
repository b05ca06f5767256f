/*
 * Dialog button listener that does nothing, so the button only closes the dialog.
 */
package fenromex.msearch.util.helpers;

import android.content.DialogInterface;

public final class NoOpClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {}
}
