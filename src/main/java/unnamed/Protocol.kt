package unnamed

/** The app's feature flags, under the name the logbook chart reads them by. */
typealias Protocol = FeatureFlag
