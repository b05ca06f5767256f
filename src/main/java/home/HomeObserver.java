package home;

/**
 * A live main screen, kept in DiskCache while it exists (NewMainActivity).
 */
public interface HomeObserver {
    void setFeedActive(boolean active);

    void rebuildPagerAdapter();
}
