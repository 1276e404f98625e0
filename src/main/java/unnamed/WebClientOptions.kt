package unnamed

/** Options handed to a web client (ConnectedAppsWebClient reads its page from them). */
interface WebClientOptions
