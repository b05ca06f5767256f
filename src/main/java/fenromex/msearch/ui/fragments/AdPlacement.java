/*
 * Enum of three ad placements: Preroll, Bottom and Scroll.
 */
package fenromex.msearch.ui.fragments;

public enum AdPlacement {
    Preroll,
    Bottom,
    Scroll
}
