package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One sound of the alarm sound picker: its name, its index (what the settings store) and whether
 * it is the one picked.
 */
public class SoundOption {
    public final String title;
    public final int index;
    public final AtomicBoolean selected = new AtomicBoolean(false);

    public SoundOption(String title, int index) {
        this.title = title;
        this.index = index;
    }
}
