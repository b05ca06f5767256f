package events;

/**
 * Posted when the stored coin count (all_coin_count) changes.
 */
public class CoinsChangedEvent {
}
