/*
 * Declares an empty marker interface with no methods.
 */
package fenromex.msearch.ui.fragments;

public interface FragmentCallback {
}
