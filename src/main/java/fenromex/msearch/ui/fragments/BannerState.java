package fenromex.msearch.ui.fragments;

/**
 * How BrowserPageFragment takes a banner off the screen: None reorders the views at once, Alpha
 * fades the banner out, Choose uses the exit animation that the banner's config names.
 */
public enum BannerState {
    None,
    Alpha,
    Choose
}
