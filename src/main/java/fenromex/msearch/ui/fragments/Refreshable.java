/*
 * Declares a single refresh() method for implementing classes to supply.
 */
package fenromex.msearch.ui.fragments;

public interface Refreshable {
    void refresh();
}
