package app.events;

/**
 * Posted when the ad-blocking (limit ads) setting changes.
 */
public class LimitAdsChangedEvent {
}
