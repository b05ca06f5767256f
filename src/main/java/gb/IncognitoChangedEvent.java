package gb;

/**
 * Posted when private (incognito) mode is switched on the main screen.
 */
public class IncognitoChangedEvent {
}
