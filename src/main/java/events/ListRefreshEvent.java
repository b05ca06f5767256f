package events;

/**
 * Posted after the theme, colours or private mode change; every open screen re-applies its colours
 * (EventBus).
 */
public class ListRefreshEvent {
}
