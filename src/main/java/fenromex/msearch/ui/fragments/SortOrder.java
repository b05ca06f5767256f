/*
 * Three named ordering modes, declared with no fields or methods.
 */
package fenromex.msearch.ui.fragments;

public enum SortOrder {
    None,
    Alpha,
    Choose
}
