/*
 * Sorts bookmarks by click history. Null bookmarks go last, then bookmarks with no click info,
 * then those whose click count is not positive. The rest are ordered by average click interval,
 * largest first, and equal intervals put the more recent last click first.
 */
package fenromex.msearch.data.item;

import java.util.Comparator;

public final class BookmarkComparator  implements Comparator<Bookmark> {

    @Override
    public final int compare(Bookmark a, Bookmark b) {
      if (b == null)
        return a == null ? 0 : -1;
      if (a == null)
        return 1;
      if (Bookmark.getClickInfo(b) == null)
        return Bookmark.getClickInfo(a) == null ? 0 : -1;
      if (Bookmark.getClickInfo(a) == null)
        return 1;
      if (Bookmark.getClickInfo(b).clickCount <= 0) {
        return Bookmark.getClickInfo(a).clickCount <= 0 ? 0 : -1;
      }
      if (Bookmark.getClickInfo(a).clickCount <= 0)
        return 1;
      // average interval between clicks
      double time1 = (double)(Bookmark.getClickInfo(a).lastClickTime - Bookmark.getClickInfo(a).firstClickTime) / Bookmark.getClickInfo(a).clickCount;
      double time2 = (double)(Bookmark.getClickInfo(b).lastClickTime - Bookmark.getClickInfo(b).firstClickTime) / Bookmark.getClickInfo(b).clickCount;

      if (time1 == time2)
        return Long.compare(Bookmark.getClickInfo(b).lastClickTime, Bookmark.getClickInfo(a).lastClickTime);
      // Example: a spans 100 over 4 clicks (25) and b spans 60 over 2 (30), so time2 - time1 = 5
      // and b sorts first; differences below 1 truncate to 0.
      return time1 == time2 ? (int)(Bookmark.getClickInfo(b).lastClickTime - Bookmark.getClickInfo(a).lastClickTime) : (int)(time2 - time1);
    }
  }
