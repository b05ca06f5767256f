package app.handlers;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
	public final RecyclerView recyclerView;
	public final SuggestTouchListener owner;

	public TapGestureListener(SuggestTouchListener owner, RecyclerView recyclerView){
		this.owner = owner;
		this.recyclerView = recyclerView;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		// A tap on empty space in the list, with no row under it, clicks trendLayout. The
		// base result is still returned.
		View view = recyclerView.findChildViewUnder(e.getX(), e.getY());
		if (view == null) {
			owner.suggest.trendLayout.performClick();
		}
		return super.onSingleTapConfirmed(e);
	}
}
