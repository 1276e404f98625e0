package unnamed

import android.content.Context

/** Downloads the app configuration from the configuration service into the config store. */
class AppConfigRepository(context: Context, private val store: ConfigStore) {

    private val service = LabelingService(context)

    /** Blocking; throws when the service can't be reached or answers with no JSON object. */
    fun download() {
        val json = String(service.download(LabelingService.CONFIG_PATH))
        Logger2.info("Downloaded app configuration (%d bytes)", json.length)
        store.save(json)
    }
}
