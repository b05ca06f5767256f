/*
 * Abstract, empty subclass that only inherits BaseThemeFragment's eye-overlay setup on creation.
 */
package fenromex.msearch.ui.fragments;

public abstract class SimpleBaseFragment extends BaseThemeFragment {
}
