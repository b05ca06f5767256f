/*
 * Declares an empty abstract base over the support DialogFragment that adds no members.
 */
package fenromex.msearch.ui.fragments;

import android.support.v4.app.DialogFragment;

public abstract class DialogFragmentAbstract extends DialogFragment {
}
