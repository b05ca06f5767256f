package app.handlers;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import fenromex.msearch.ui.activity.ActivitySearchEngine;

/**
 * Tab switch effect of the browser's pager: a tab that slides out shrinks and fades a little, and
 * the one sliding in grows back to full size.
 */
public final class TabPageTransformer implements ViewPager.PageTransformer {
    public final ActivitySearchEngine engine;

    public TabPageTransformer(ActivitySearchEngine engine) {
        this.engine = engine;
    }

    @Override
    public final void transformPage(View page, float position) {
        float offset = Math.min(Math.abs(position), 1f);
        float scale = 1f - 0.1f * offset;
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(1f - 0.3f * offset);
    }
}
