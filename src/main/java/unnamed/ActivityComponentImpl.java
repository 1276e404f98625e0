package unnamed;

/**
 * The app's component class under the name the alarm settings screens cast to: AppComponentImpl
 * extends it, so the component they receive is one.
 */
public abstract class ActivityComponentImpl extends AppComponent {
    protected ActivityComponentImpl(Builder builder) {
        super(builder);
    }
}
