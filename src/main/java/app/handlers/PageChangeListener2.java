/*
 * Reacts to ViewPager page selection for one of two owners, chosen by kind. Kind 0 treats owner as
 * ActivitySearchEngine and selects the tab at the new position. Any other kind treats owner as
 * VisualHistoryFragment3 and moves the active state from the current history page to the selected
 * one. Scroll callbacks do nothing.
 */
package app.handlers;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import fenromex.msearch.ui.activity.ActivitySearchEngine;
import fenromex.msearch.ui.fragments.VisualHistoryFragment2;
import fenromex.msearch.ui.fragments.VisualHistoryFragment3;

public final class PageChangeListener2 implements ViewPager.OnPageChangeListener {
    public final Object owner;
    
    public final int kind;


    public PageChangeListener2(Object argOwner, int kind) {
        this.kind = kind;
    	owner = argOwner;
    }
    
    @Override
    public void onPageScrolled(int state, float two, int arg0) {
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageSelected(final int position) {
    	switch (kind) {
		case 0:
			final ActivitySearchEngine so = (ActivitySearchEngine) owner;
	        so.selectTab(position);
	        return;
		default:
			final VisualHistoryFragment3 fr = (VisualHistoryFragment3) owner;
		
	        // While isBusy is false, a selection only sets the flag. Nothing resets it here, so
	        // each later selection does the full work.
	        if (fr.isBusy) {
	            VisualHistoryFragment2 newFragment = (VisualHistoryFragment2) fr.pagerAdapter.fragmentsByPosition.get(position);
	            // A position with no entry in fragmentsByPosition skips the whole selection.
	            if (newFragment != null) {
	                View closeButton;
	                // Moving to page 1 with no current item deactivates page 0 with true when its
	                // close button shows. Moving past page 1 does the same with false.
	                if (position == 1 && fr.historyItemView == null) {
	                    VisualHistoryFragment2 plusFragment = (VisualHistoryFragment2) fr.pagerAdapter.fragmentsByPosition.get(0);
	                    if (plusFragment != null) {
	                        closeButton = plusFragment.closeButton;
	                        if (closeButton != null && closeButton.getVisibility() == View.VISIBLE) {
	                        	plusFragment.deactivate(true);
	                        }
	                    }
	                }
	                // The previous item is deactivated before the new one is activated and stored,
	                // so this path leaves only the selected item active.
	                if (fr.historyItemView != null && fr.historyItemView.closeButton != null) {
	                	fr.historyItemView.deactivate(true);
	                }
	                if (position > 1) {
	                    VisualHistoryFragment2 plusFragment = (VisualHistoryFragment2) fr.pagerAdapter.fragmentsByPosition.get(0);
	                    if (plusFragment != null) {
	                        closeButton = plusFragment.closeButton;
	                        if (closeButton != null && closeButton.getVisibility() == View.VISIBLE) {
	                        	plusFragment.deactivate(false);
	                        }
	                    }
	                }
	                newFragment.activate(true);
	                fr.historyItemView = newFragment;
	                
	            	// Binding runs after historyItemView already points to the new page.
	            	fr.bindItem(position, fr.pagerAdapter);
	            	
	            }
	        } else {
	        	fr.isBusy = true;
	        }
			return;
		}
    }
}
