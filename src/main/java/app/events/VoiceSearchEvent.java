package app.events;

/**
 * Posted when the voice search button of the main screen (voice_search_on_main) is switched.
 */
public class VoiceSearchEvent {
    public final boolean enabled;

    public VoiceSearchEvent(boolean enabled) {
        this.enabled = enabled;
    }
}
