package unnamed

/** The name the Kotlin screens log through: the app's logger (Logger2). */
typealias Logger = Logger2
