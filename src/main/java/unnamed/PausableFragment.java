package unnamed;

/**
 * A fragment that wants to hear when its activity pauses.
 */
public interface PausableFragment {
    void onFragmentPause();
}
