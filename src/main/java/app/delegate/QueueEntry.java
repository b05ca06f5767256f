package app.delegate;

import androidx.appcompat.widget.h1_2;

/**
 * Pairs a menu node with its view; entries are matched to menus by node reference.
 */
public final class QueueEntry {
	public final h1_2 view;
	public final MenuNode node;
	public final int index;

	public QueueEntry(h1_2 view, MenuNode node, int index) {
		this.view = view;
		this.node = node;
		this.index = index;
	}
}
