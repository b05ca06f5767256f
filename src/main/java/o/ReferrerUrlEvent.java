package o;

/**
 * Posted when the install referrer carried a URL to open (stored in pref_referrer_open_url).
 */
public class ReferrerUrlEvent {
}
