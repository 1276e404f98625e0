package unnamed

/** A value that can be changed in place and shared by reference. */
class MutableFlag<T>(@JvmField var value: T)
