package unnamed

/** The entries of the downloaded app configuration, under the name some callers use for them. */
typealias ConfigTag = ConfigKey
