package unnamed

/** Where the connected apps page is and which app version asks for it (WebClientOptions for its client). */
class ConnectedAppInfo(@JvmField val url: String?, @JvmField val appVersionCode: Int) : WebClientOptions
