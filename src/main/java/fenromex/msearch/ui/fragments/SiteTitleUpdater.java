/*
 * Fills a history row's URL and title once its string result is set: the URL line always shows the
 * result, and the title line shows the result too when HelperDispatcher.isAllowedUrl accepts the
 * entry's stored title, otherwise the stored title itself.
 */
package fenromex.msearch.ui.fragments;

import app.tasks.ResultRunnable;
import app.history.HistoryItem;
import fenromex.msearch.util.helpers.HelperDispatcher;

public final class SiteTitleUpdater extends ResultRunnable {
   public final HistoryAdapter owner;
   public final BookmarkViewHolder2 holder;
   public final HistoryItem entry;

   public SiteTitleUpdater(HistoryAdapter owner, BookmarkViewHolder2 holder, HistoryItem entry) {
      super(1);
      this.owner = owner;
      this.holder = holder;
      this.entry = entry;
   }

   @Override
   public void run() {
      this.holder.urlText.setText((String)this.result);
      if (HelperDispatcher.getInstance(this.owner.fragment.appContext).isAllowedUrl(this.entry.title)) {
         this.holder.titleText.setText((String)this.result);
      } else {
         this.holder.titleText.setText(this.entry.title);
      }

   }
}
