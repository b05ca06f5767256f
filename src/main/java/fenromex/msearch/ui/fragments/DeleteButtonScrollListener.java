package fenromex.msearch.ui.fragments;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.recyclerview.widget.RecyclerView;

import app.handlers.ViewAnimationListener;
import fenromex.msearch.R;

/**
 * Scroll listener of a BaseSearchFragment list: scrolling down fades the round delete/search button
 * out (ViewAnimationListener mode 7 hides it at the end), scrolling up brings it back.
 */
public final class DeleteButtonScrollListener extends RecyclerView.OnScrollListener {
    public final BaseSearchFragment owner;
    public final int mode;

    public DeleteButtonScrollListener(BaseSearchFragment owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // updatePending is set while the fade-out runs, so it starts only once.
        if (owner.updatePending) {
            return;
        }
        if (dy > 0 && owner.deleteButton.getVisibility() == View.VISIBLE) {
            owner.updatePending = true;
            Animation fadeOut = AnimationUtils.loadAnimation(owner.appContext, R.anim.alpha_animation_exit_fast);
            fadeOut.setAnimationListener(new ViewAnimationListener(this, 7));
            owner.deleteButton.startAnimation(fadeOut);
        } else if (dy < 0 && owner.deleteButton.getVisibility() != View.VISIBLE) {
            owner.updateDeleteButton();
        }
    }
}
