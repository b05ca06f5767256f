package app.handlers;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import fenromex.msearch.ui.activity.ActivityWithSuggest;

/**
 * Passes only touches on empty list space, with no row under them, to the gesture detector. onInterceptTouchEvent
 * always returns false. The other two callbacks do nothing.
 */
public final class SuggestTouchListener implements RecyclerView.OnItemTouchListener {
	public final ActivityWithSuggest suggest;
	public final GestureDetector gestureDetector;

	public SuggestTouchListener(ActivityWithSuggest suggest, Context context, RecyclerView   recycleView){
		this.suggest = suggest;
		gestureDetector = new GestureDetector(context, new TapGestureListener(this, recycleView));
	}

	@Override
	public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
		View view = rv.findChildViewUnder(e.getX(), e.getY());
		if (view == null) {
			gestureDetector.onTouchEvent(e);
		}
		return false;
	}

	@Override
	public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

	}

	@Override
	public void onTouchEvent(RecyclerView rv, MotionEvent e) {

	}
}
