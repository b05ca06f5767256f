package home;

import java.util.ArrayList;

/**
 * Holds the main screens that are alive: each adds itself in onCreate and removes itself in
 * onDestroy, so other screens can send the user back home (IntentHelper, ToolbarClickListener).
 */
public final class DiskCache {
    public static DiskCache instance;
    public final ArrayList<HomeObserver> observers = new ArrayList<>();

    public static synchronized DiskCache getInstance() {
        if (instance == null) {
            instance = new DiskCache();
        }
        return instance;
    }
}
