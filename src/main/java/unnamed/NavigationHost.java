package unnamed;

/**
 * Callbacks from content up to the activity that hosts its title bar and navigation.
 */
public interface NavigationHost {
    void onTitleChanged(String title);
    void onSubtitleChanged(String subtitle);
    void onBackPressed();
    void  refresh();
}
