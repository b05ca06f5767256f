/*
 * Add and WithDelay both report addToHistory; only WithDelay reports withDelay; No reports
 * neither.
 */
package fenromex.msearch.util.helpers;

public enum HistoryAddMode {
    Add,
    WithDelay,
    No;

    public boolean addToHistory() {
        return this == Add || this == WithDelay;
    }

    public boolean withDelay() {
        return this == WithDelay;
    }
}
