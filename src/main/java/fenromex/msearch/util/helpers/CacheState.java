package fenromex.msearch.util.helpers;

/**
 * State of a cached ad script (also written LoadMode): no ad config, a cache fresh enough to load,
 * or one to fetch again.
 */
public enum CacheState {
    NULL,
    CACHE,
    UPDATE
}
