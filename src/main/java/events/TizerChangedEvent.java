package events;

/**
 * Posted when the tizer of the app info changes; the speed-dial page shows the new one.
 */
public class TizerChangedEvent {
}
