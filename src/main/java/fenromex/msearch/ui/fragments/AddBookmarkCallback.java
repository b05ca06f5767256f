/*
 * Turns a favicon lookup result into the add-bookmark screen of ShareMenuFragment. Mode 0 handles
 * the page's own icon; when that comes back empty, it starts a lookup on the site's main page that
 * reports to a mode-1 instance. Mode 1 starts no further lookup, so the chain ends after at most
 * two results.
 */
package fenromex.msearch.ui.fragments;

import app.network.FaviconLoader;
import app.network.SuggestCallback;
import fenromex.msearch.util.helpers.StringUtils;

public final class AddBookmarkCallback implements SuggestCallback {
    public final int mode;
    public final ShareMenuFragment owner;

    public AddBookmarkCallback(ShareMenuFragment owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onResult(String s) {
        int mode = this.mode;
        ShareMenuFragment owner = this.owner;
        switch (mode) {
            case 0: {
                int i = ShareMenuFragment.ZERO;
                if (StringUtils.isEmpty(s)) {
                    // no icon for the page itself, try the site's main page
                    s = owner.arguments.getString("arg_site_main_page");
                    new FaviconLoader(s, "get_page_icon").callback = new AddBookmarkCallback(owner, 1);
                } else {
                    owner.openAddBookmark(s);
                }
                return;
            }
            // Any mode other than 0 is the last step, so even an empty result opens the editor,
            // with the reading item's picture when arg_is_have_fav_icon is set.
            default: {
                int i = ShareMenuFragment.ZERO;
                if (StringUtils.isEmpty(s)) {
                    if (owner.arguments.getBoolean("arg_is_have_fav_icon")) {
                        s = owner.readingItem.getPictureURl();
                    } else {
                        s = "default_favicon.png";
                    }
                }
                owner.openAddBookmark(s);
                return;
            }
        }
    }
}
