/*
 * Switches a BaseSearchFragment between two layouts on click, depending on the type given at
 * construction. Type 0 hides the browser panel, shows the delete button, drops the list's bottom
 * margin and hides the keyboard. Any other type either opens a clear dialog that matches the
 * owner's class in selection mode, or restores the browser panel and margin and shows the
 * keyboard.
 */
package fenromex.msearch.ui.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import fenromex.msearch.R;
import fenromex.msearch.ui.activity.FragmentSaveBookmarkList;

public final class SearchToggleListener implements View.OnClickListener {
    public final BaseSearchFragment owner;
    public final int type;

    public SearchToggleListener(BaseSearchFragment owner, int type) {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        // Only 0 is special; every other type value takes the default branch.
        switch (type) {
            case 0:
                owner.browserPanel.setVisibility(View.GONE);
                owner.deleteButton.setVisibility(View.VISIBLE);
                // The list must sit in a FrameLayout, or this cast throws; the margin is changed
                // on the list's existing params object.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) owner.recyclerView.getLayoutParams();
                params.bottomMargin = 0;
                Context appContext = owner.appContext;
                View searchInput = owner.searchEditText;
                // A null context or input view raises NullPointerException here, which is caught,
                // so the keyboard simply stays as it was.
                try {
                    ((InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                } catch (NullPointerException ignored) {
                }
                return;
            default:
                // In selection mode the click only opens a dialog and returns, leaving the panel,
                // margin and keyboard untouched.
                if (owner.selectionMode) {
                    // Each owner class gets its own dialog and tag, and an owner of any other
                    // class gets nothing.
                    if (owner instanceof HistoryListFragment) {
                        FragmentActivity activity = owner.getActivity();
                        if (activity != null && !activity.isFinishing()) {
                            // The tag lookup stops a repeated click from stacking a second dialog
                            // of the same kind.
                            if (activity.getSupportFragmentManager().findFragmentByTag("DialogFragmentClearHistory") == null) {
                                ClearHistoryDialog dialog = new ClearHistoryDialog();
                                dialog.show(activity.getSupportFragmentManager(), "DialogFragmentClearHistory");
                            }
                        }
                    } else if (owner instanceof ReadingListFragment) {
                        FragmentActivity activity = owner.getActivity();
                        if (activity != null && !activity.isFinishing()) {
                            if (activity.getSupportFragmentManager().findFragmentByTag("DialogFragmentClearBookmarks") == null) {
                                ClearReadingListDialogFragment dialog = new ClearReadingListDialogFragment();
                                dialog.show(activity.getSupportFragmentManager(), "DialogFragmentClearBookmarks");
                            }
                        }
                    } else if (owner instanceof FragmentSaveBookmarkList) {
                        FragmentActivity activity = owner.getActivity();
                        if (activity != null && !activity.isFinishing()) {
                            if (activity.getSupportFragmentManager().findFragmentByTag("DialogFragmentClearSaveBookmarks") == null) {
                                EmptyBookmarkTitleDialog dialog = new EmptyBookmarkTitleDialog();
                                dialog.show(activity.getSupportFragmentManager(), "DialogFragmentClearSaveBookmarks");
                            }
                        }
                    }
                    return;
                }

                owner.browserPanel.setVisibility(View.VISIBLE);
                owner.deleteButton.setVisibility(View.GONE);
                Resources res = owner.getResources();
                // The bottom margin reserves room for the search panel made visible above, so the
                // last list rows are not hidden behind it.
                int paddingSizeShort = res.getDimensionPixelSize(R.dimen.search_panel_height_big);
                FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) owner.recyclerView.getLayoutParams();
                params2.bottomMargin = paddingSizeShort;
                Context appContext2 = owner.appContext;
                View searchInput2 = owner.searchEditText;
                try {
                    // Focus is requested before showSoftInput, because the keyboard is shown for
                    // the view that holds focus.
                    searchInput2.requestFocus();
                    ((InputMethodManager) appContext2.getSystemService(Context.INPUT_METHOD_SERVICE))
                            .showSoftInput(searchInput2, 0);
                } catch (NullPointerException ignored) {
                }
        }
    }
}
