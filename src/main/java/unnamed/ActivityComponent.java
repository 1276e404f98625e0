package unnamed;

/** The app's component as the alarm settings screens receive it in injectComponent (AppComponent). */
public interface ActivityComponent {
}
