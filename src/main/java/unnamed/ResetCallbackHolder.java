package unnamed;

/**
 * Hands out a value each time get is called: the providers that the app's component holds and
 * that the screens, services and jobs keep.
 */
public interface ResetCallbackHolder<T> extends javax.inject.Provider<T>, Provider<T> {
    @Override
    T get();
}
