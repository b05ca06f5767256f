/*
 * Marks a Trend.Tag as a server tag, a history entry or a buffer entry.
 */
package fenromex.msearch.data.item.rest;

public enum TagElement {
    Tag,
    History,
    Buffer
}
