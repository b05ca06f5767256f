/*
 * Holds a popup menu window, a menu and an integer index together, all set once at construction
 * and never changed.
 */
package app.delegate;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.MenuPopupWindow;

public final class QueueEntry {
	public final MenuPopupWindow view;
	public final MenuBuilder node;
	public final int index;

	public QueueEntry(MenuPopupWindow view, MenuBuilder node, int index) {
		this.view = view;
		this.node = node;
		this.index = index;
	}
}
