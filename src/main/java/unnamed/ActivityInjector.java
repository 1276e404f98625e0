package unnamed;

/** The app's component as the note screen receives it in inject (AppComponent). */
public interface ActivityInjector {
}
