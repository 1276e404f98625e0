package unnamed

/** A value kept in the app's preferences (MutableValue), under the name the consent code uses. */
typealias StoredValue<T> = MutableValue<T>
