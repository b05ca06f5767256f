/*
 * A fast-scroll web view that reports each scroll change to an optional ScrollListener, passing
 * the new and previous vertical offsets after the superclass has handled the change; horizontal
 * offsets are not passed on, and nothing happens while no listener is set.
 */
package fenromex.msearch.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import fenromex.msearch.ui.view.fastscroll.FastScrollWebView;

import viewutil.ScrollListener;

public class ObservableWebView extends FastScrollWebView {
    public ScrollListener scrollListener;

    public ObservableWebView(Context context) {
        super(context);
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (this.scrollListener != null) {
            this.scrollListener.onScroll(t, oldt);
        }
    }

    public ObservableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
