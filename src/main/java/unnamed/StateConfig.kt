package unnamed

/** How a state is set up. */
interface StateConfig
