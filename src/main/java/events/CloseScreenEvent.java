package events;

/**
 * Posted on exit from the menu; every registered screen finishes.
 */
public class CloseScreenEvent {
}
