/*
 * Shows visual history pages in a horizontal pager with a header (the title and a short URL) and a
 * circle indicator. Swiping a page away animates it out, moves the pager, and after a delay
 * deletes the item from the adapter list and from VisualHistoryManager. Three fields carry state
 * between these steps: canSwipe blocks overlapping dismissals until the delayed removal finishes,
 * pageReady makes the page-selection listener skip its first call and the silent jump made during
 * removal, and currentFragment tracks the highlighted page. onEvent refreshes the adapter for
 * update types other than 2, the type this fragment sends after its own removal. The clq.a() calls
 * in onCreate and onDestroy are paired.
 */
package fenromex.msearch.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.viewpagerindicator.CirclePageIndicator;

import core.ScreenUtils;
import core.VisualHistoryManager;
import core.VisualHistoryPagerAdapter;
import core.VisualHistoryUpdateEvent;
import o.clq;
import o.tn;

import fenromex.msearch.R;
import fenromex.msearch.data.item.VisualHistoryItem;
import fenromex.msearch.ui.activity.VisualHistoryActivity;
import fenromex.msearch.ui.view.AnimationViewPager;

public class FragmentVisualHistoryHorizontal extends FragmentVisualHistory {
    public VisualHistoryPagerAdapter pagerAdapter;
    public AnimationViewPager viewPager;
    /**
     * The page last made active by the selection listener; it is null until the first real
     * selection and is set inactive when another page is chosen.
     */
    VisualHistoryFragment currentFragment;
    VisualHistoryActivity activity;
    /**
     * Set to false when a dismissal starts and back to true in the delayed runnable's finally
     * block; swipes arriving in between only mark history as changed.
     */
    boolean canSwipe = true;
    /**
     * Обрабатывать ли выбор страницы (первый вызов пропускается)
     */
    boolean pageReady = false;
    private VisualHistoryManager historyStore;
    private TextView pageNameView;
    private TextView pageUrlView;
    private CirclePageIndicator pageIndicator;
    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        clq.a().a(this);
    }

    @Override
    public void onDestroy() {
        clq.a().c(this);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.fragment_vis_history_horizontal, null);
        activity = (VisualHistoryActivity) getActivity();
        context = activity.getApplicationContext();
        historyStore = VisualHistoryManager.getInstance(context);
        // Header
        pageNameView = (TextView) mainView.findViewById(R.id.tvPageName);
        pageUrlView = (TextView) mainView.findViewById(R.id.tvPageUrl);
        // View Pager
        viewPager = (AnimationViewPager) mainView.findViewById(R.id.vpHistory);
        // Время анимации для перехода по страницам
        viewPager.currentItemDuration = 300;
        pagerAdapter = new VisualHistoryPagerAdapter(getChildFragmentManager(), context);
        viewPager.setAdapter(pagerAdapter);
        activity.setHistoryAvailable(pagerAdapter.c() > 0);
        // Выставляем паддинг чтобы примыкающие страницы было видно по бокам
        int deviceWidth = ScreenUtils.getDeviceWidth(getActivity());
        int pagerWidth = ScreenUtils.getPagerWidth(getActivity());
        int antiMargin = context.getResources().getDimensionPixelOffset(R.dimen.vis_history_margin);
        // The result is negative whenever the device is wider than the pager minus the margin; for
        // example, widths of 1080 and 900 with a margin of 40 give (1080 - 860) * -1 = -220.
        int paddingLeftAndRight = (deviceWidth - (pagerWidth - antiMargin)) * -1;
        viewPager.d(paddingLeftAndRight);
        viewPager.setClipChildren(false);
        viewPager.c(5);
        // Индикатор
        pageIndicator = (CirclePageIndicator) mainView.findViewById(R.id.circlePageIndicator);
        pageIndicator.setViewPager(viewPager);
        int circleColor = this.getResources().getColor(R.color.search_lin_layout);
        pageIndicator.c(circleColor);

        // Fills the header from item 0 before any selection has happened.
        updateHeader(0, pagerAdapter);

        final tn listener = new tn() {
            @Override
            public void a(int state) {
            }

            @Override
            public void a(int position, float positionOffset,
                          int positionOffsetPixels) {
            }

            // After the first call, selecting position 1 with no current page dims page 0's close
            // button, a position above 1 undims it, the previous page is set inactive, and the new
            // page becomes active with the header updated; a null fragment changes nothing.
            @Override
            public void b(int position) {
                if (!pageReady) {
                    pageReady = true;
                    return;
                }
                VisualHistoryFragment frag = pagerAdapter.getFragment(position);
                if (frag != null) {
                    if (position == 1 && currentFragment == null) {
                        setCurrentDimmed(true);
                    }
                    if (currentFragment != null && currentFragment.closeButton != null) {
                        currentFragment.setInactive(true);
                    }
                    if (position > 1) {
                        setCurrentDimmed(false);
                    }
                    frag.setActive(true);
                    currentFragment = frag;
                    updateHeader(position, pagerAdapter);
                }
            }
        };
        pageIndicator.c = listener;
        hideIndicatorIfSingle();
        // The call is posted so that it runs after layout with the pager's current item; while
        // pageReady is still false, it only sets the flag.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                listener.b(viewPager.c);
            }
        });
        return mainView;
    }

    /**
     * Отключениет активности кнопки удалть для страницы homePage
     * чтобы кнопку было не видно и не нажатьть
     */
    public final void setCurrentDimmed(boolean newDimmedState) {
        VisualHistoryFragment frag = pagerAdapter.getFragment(0);
        if (frag != null && frag.closeButton != null && frag.closeButton.getVisibility() == android.view.View.VISIBLE) {
            frag.setInactive(newDimmedState);
        }
    }


    /**
     * A position outside the items list is swallowed, so the header keeps its previous text.
     */
    void updateHeader(int position, VisualHistoryPagerAdapter pagerAdapter) {
        try {
            VisualHistoryItem item = pagerAdapter.items.get(position);
            if (item != null) {
                pageNameView.setText(getTitle(item));
                pageUrlView.setText(getDisplayText(item));
            }
        } catch (IndexOutOfBoundsException e) {
        }
    }

    /**
     * Direction 1 plays the bottom exit animation and any other value plays the top one. The empty
     * check comes first, and history is marked changed even when a dismissal is already in
     * progress.
     */
    @Override
    public final void onSwipeDismiss(int direction) {
        // Если нет страниц
        if (pagerAdapter.c() == 0) {
            activity.onHistoryEmpty();
            return;
        }
        // Помечаем историю как изменённую
        historyStore.historyChanged = true;
        if (!canSwipe) {
            return;
        }
        try {
            int currentItem = viewPager.c;
            // A current item outside the adapter range aborts the dismissal before canSwipe is
            // cleared.
            if (currentItem < 0 || currentItem >= pagerAdapter.c()) {
                return;
            }
            canSwipe = false;
            final int position = currentItem;
            VisualHistoryFragment fragment = pagerAdapter.getFragment(position);
            if (fragment != null && fragment.mainView != null) {
                Animation anim;
                if (direction == 1) { // Вниз
                    anim = AnimationUtils.loadAnimation(context, R.anim.vis_history_exit_bottom);
                } else {
                    anim = AnimationUtils.loadAnimation(context, R.anim.vis_history_exit_top);
                    fragment.mainView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.vis_history_exit_top));
                }
                fragment.mainView.startAnimation(anim);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationEnd(Animation animation) {
                        final boolean hasNext;
                        // The pager moves to a neighbour before the removal: page 0 goes to 1, a
                        // middle page goes to the next one, and the last page goes back one. With
                        // three items, dismissing index 2 moves to 1 with hasNext false.
                        if (position == 0) { // Перейти на следующую
                            viewPager.setCurrentItem(1, true);
                            hasNext = true;
                        } else if (position + 1 < pagerAdapter.c()) { // Перейти на следующую
                            viewPager.setCurrentItem(position + 1, true);
                            hasNext = true;
                        } else { // Последняя страница — переходим на предыдущую
                            viewPager.setCurrentItem(position - 1, true);
                            hasNext = false;
                        }
                        // After 600 ms, a forward move is undone by a silent jump back one page
                        // while pageReady is false, so the listener ignores it. Dismissing index 1
                        // of 4 moves to 2, jumps back to 1, and then removes index 1, leaving the
                        // former item 2 at index 1 on screen.
                        viewPager.postDelayed(new Runnable() {
                            public void run() {
                                try {
                                    if (hasNext) {
                                        final int curItem = viewPager.c;
                                        if (curItem > 0) {
                                            pageReady = false;
                                            viewPager.setCurrentItem(curItem - 1, false);
                                            pageReady = true;
                                        }
                                    }
                                    // While attached, it updates the indicator or reports empty
                                    // history and sends type 2, which this fragment's onEvent
                                    // ignores; once detached, it still deletes the item and sends
                                    // type 3.
                                    if (isAdded()) {
                                        removeItem(position);
                                        pagerAdapter.d();

                                        if (pagerAdapter.items.size() > 0) {
                                            hideIndicatorIfSingle();
                                        } else {
                                            activity.onHistoryEmpty();
                                        }
                                        clq.a().d(new VisualHistoryUpdateEvent(2));
                                    } else { // Чистим данные
                                        removeItem(position);
                                        pagerAdapter.d();
                                        clq.a().d(new VisualHistoryUpdateEvent(3));
                                    }
                                } catch (Exception e) {
                                } finally {
                                    // Re-enables swiping even when the removal throws.
                                    canSwipe = true;
                                }
                            }
                        }, 600);
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }

                    public void onAnimationStart(Animation animation) {
                    }
                });
            } else {
                // Without a fragment view there is nothing to animate, so swiping is unlocked
                // immediately.
                canSwipe = true;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Type 2 is skipped because this fragment has already refreshed the adapter after its own
     * removal.
     */
    public void onEvent(VisualHistoryUpdateEvent action) {
        if (action.type != 2) {
            if (pagerAdapter != null) {
                pagerAdapter.d();
                int itemsCount = pagerAdapter.c();
                if (itemsCount == 0) {
                    activity.onHistoryEmpty();
                }
            }
        }
    }

    /**
     * Hides the indicator when fewer than two items remain; this class never shows it again.
     */
    public final void hideIndicatorIfSingle() {
        if (pagerAdapter.items.size() < 2) {
            pageIndicator.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Удаляет элемент
     */
    public final void removeItem(int position) {
        // Removes the item at the index from the adapter list and from the store; an out-of-range
        // index throws into the caller's try block.
        final VisualHistoryItem item = pagerAdapter.items.remove(position);
        if (item != null) {
            historyStore.delete(item);
        }
    }
}
