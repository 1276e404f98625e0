package unnamed;

import java.util.Set;

/** The components a ComponentFactory builds from: one of a type, all of a type, or a provider of one. */
public interface ComponentContainer {
    <T> T get(Class<T> type);

    <T> Set<T> getAll(Class<T> type);

    <T> javax.inject.Provider<T> getProvider(Class<T> type);
}
