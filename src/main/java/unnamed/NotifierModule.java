package unnamed;

/** The module that provides the alarm notifier (ConfigSupplier builds it: new AlarmNotifier()). */
public final class NotifierModule {
}
