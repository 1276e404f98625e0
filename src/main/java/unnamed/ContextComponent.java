package unnamed;

import android.content.Context;

import java.util.Set;

/**
 * A component bound to the app's context and its storage key, with the converters registered for
 * it and the user-agent publisher (built by ThemeColorHelper.create).
 */
public final class ContextComponent {
    public final Context context;
    public final String storageKey;
    public final Set<ValueConverter> converters;
    public final javax.inject.Provider<PublisherService> publisherProvider;

    public ContextComponent(Context context, String storageKey, Set<ValueConverter> converters,
                            javax.inject.Provider<PublisherService> publisherProvider) {
        this.context = context;
        this.storageKey = storageKey;
        this.converters = converters;
        this.publisherProvider = publisherProvider;
    }
}
