package unnamed;

/** The one implementation of AppComponent, made by AppComponent.Builder. */
public final class AppComponentImpl extends ActivityComponentImpl {
    AppComponentImpl(Builder builder) {
        super(builder);
    }
}
