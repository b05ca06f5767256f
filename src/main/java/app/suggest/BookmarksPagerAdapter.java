/*
 * Builds the fragments of a swipeable home pager: a history page first, an optional feed page
 * second, bookmark pages that each get a slice of the bookmark list, and a widget page last.
 * getItem picks the page type from the position and cuts the slice. instantiateItem records the
 * fragment the pager actually uses, which may be one restored from saved state rather than one
 * just built. The fragment fields are public handles to the live pages.
 */
package app.suggest;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

import fenromex.msearch.ui.fragments.BaseNewsFeedFragment;
import fenromex.msearch.ui.fragments.HistoryFragment;
import fenromex.msearch.ui.fragments.SearchBookmarksFragment;
import fenromex.msearch.ui.fragments.WidgetFragment;
import fenromex.msearch.ui.fragments.ZenFragment;

public final class BookmarksPagerAdapter extends FragmentStatePagerAdapter {
    public final int pageCount;
    public final ArrayList bookmarks;
    public final int bookmarksPerPage;
    public WidgetFragment lastPageFragment;
    public ZenFragment secondPageFragment;
    public SearchBookmarksFragment firstBookmarkFragment;
    /**
     * The news-feed page, when the feed page is a BaseNewsFeedFragment.
     */
    public BaseNewsFeedFragment feedFragment;
    public boolean hasFeedPage = true;
    public boolean feedSwipe = false;
    public boolean startNow = false;
    public boolean feedFoolOpen;

    /**
     * Size of the first bookmark page when feedSwipe is on; later slices then start after this
     * many items instead of after one full page.
     */
    public int firstPageSize = 20;


    public BookmarksPagerAdapter(FragmentManager fm, ArrayList bookmarks, int pageCount,
                                 int bookmarkCountPerPage,boolean hasFeed, boolean feedSwipe,
                                 int firstPageSize, boolean startNow, boolean feedFoolOpen) {
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the page on screen reaches the resumed
        // state; off-screen pages stop at started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.pageCount = pageCount;
        this.bookmarks = bookmarks;
        this.bookmarksPerPage = bookmarkCountPerPage;
        this.hasFeedPage = hasFeed;
        this.feedSwipe = feedSwipe;
        this.firstPageSize = firstPageSize;
        this.startNow = startNow;
        this.feedFoolOpen = feedFoolOpen;
    }

    @Override
    public final int getCount() {
        return pageCount;
    }

    // the widget page is kept, every other page is recreated
    @Override
    public final int getItemPosition(Object object) {
        // -2 is PagerAdapter.POSITION_NONE and -1 is POSITION_UNCHANGED; the pager reads them
        // after notifyDataSetChanged.
        if (!(object instanceof WidgetFragment)) {
            return -2;
        }
        return -1;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        // The state adapter can return a fragment it already holds without calling getItem, so the
        // references are refreshed here from whatever comes back.
        Object ret = super.instantiateItem(container, position);
        if (ret instanceof WidgetFragment)
            lastPageFragment = (WidgetFragment)ret;
        else if(ret instanceof ZenFragment){
            secondPageFragment = (ZenFragment) ret;
            feedFragment = secondPageFragment;
        }
        else if(ret instanceof BaseNewsFeedFragment){
            feedFragment = (BaseNewsFeedFragment) ret;
        }
        else if(ret instanceof SearchBookmarksFragment && position == getLeadingPageCount()){
            firstBookmarkFragment = (SearchBookmarksFragment) ret;
        }
        else if(ret instanceof HistoryFragment){
        }
        return ret;
    }

    @Override
    public final Fragment getItem(int position) {
        boolean firstPage = false;
        ArrayList list = null;
        if(position == 0){
            HistoryFragment page = new HistoryFragment();
            return page;
        }
        if(position == 1 && hasFeedPage){
            ZenFragment page = new ZenFragment();
            secondPageFragment = page;
            return page;
        }
        if(position == pageCount-1){
            WidgetFragment page = new WidgetFragment();
            lastPageFragment = page;
            return page;
        }
        if(position == getLeadingPageCount()){
            // Above the leading pages plus one bookmark page plus the widget, there are at least
            // two bookmark pages, so the first takes only its share. Otherwise it takes the whole
            // list. Example: with a feed, pageCount 4 gives one bookmark page holding everything.
            if(pageCount > (hasFeedPage?4:3)) {
                list = new ArrayList(bookmarks.subList(0, !feedSwipe
                        ? bookmarksPerPage : firstPageSize));
            }
            else list = new ArrayList(bookmarks.subList(0, bookmarks.size()));
            firstPage = true;
        }else if(position == pageCount-2){
            int bPos = position-getLeadingPageCount();
            if(feedSwipe) bPos-=1;
            int count = feedSwipe ? firstPageSize : 0;
            list = new ArrayList(bookmarks.subList(bPos*bookmarksPerPage + count, bookmarks.size()));
        }else {
            int bPos = position-getLeadingPageCount();
            if(feedSwipe) bPos-=1;
            int count = feedSwipe ? firstPageSize : 0;
            list = new ArrayList(bookmarks.subList(bPos*bookmarksPerPage + count, bPos*bookmarksPerPage + count + bookmarksPerPage));
        }

        SearchBookmarksFragment page = new SearchBookmarksFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("arg_bookmarks_save", list);
        args.putInt("arg_max_bookmark_count", bookmarksPerPage);
        args.putInt("arg_position", position);
        args.putBoolean("feed_swipe", firstPage && feedSwipe);
        args.putBoolean("arg_start_now", startNow);
        args.putBoolean("feed_fool_open",feedFoolOpen);
        args.putBoolean("first_bookmark_page", firstPage);
        page.setArguments(args);

        if(firstPage)firstBookmarkFragment = page;
        // Cleared once the first bookmark page is built, so only that page gets a true
        // feed_fool_open argument; history, feed and widget pages return earlier and leave it as
        // is.
        if(feedFoolOpen) feedFoolOpen = false;

        return page;
    }

    // pages shown before the first bookmarks page
    public final int getLeadingPageCount(){
        return hasFeedPage?2:1;
    }
}
