package events;

/**
 * Posted when the pull-to-refresh setting changes; receivers re-read pref_pull_to_refresh.
 */
public class PullToRefreshEvent {
}
