package unnamed

import android.content.Context
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File

/**
 * The app configuration: the JSON file that AppConfigRepository downloads, kept in the app's files
 * directory and read here. Missing entries read as "" and false.
 */
class ConfigStore(context: Context) {

    private val file = File(context.filesDir, FILE_NAME)

    @Volatile
    private var values: JsonObject = read()

    /** True once a configuration was downloaded. */
    fun isConfigFilePresent(): Boolean = file.exists()

    fun getString(key: ConfigKey): String {
        val value = values.get(key.name)
        return if (value == null || value.isJsonNull) "" else value.asString
    }

    fun getBoolean(key: ConfigKey): Boolean = booleanOf(key.name)

    /** A feature switch of the configuration: the entry named after the flag; false when absent. */
    fun isEnabled(flag: FeatureFlag): Boolean = booleanOf(flag.name)

    private fun booleanOf(name: String): Boolean {
        val value = values.get(name)
        return value != null && !value.isJsonNull && value.asBoolean
    }

    /** Checks that the text is a JSON object, stores it as the configuration and reads it. */
    @Synchronized
    fun save(json: String) {
        val parsed = JsonParser.parseString(json).asJsonObject
        file.writeText(json)
        values = parsed
    }

    private fun read(): JsonObject =
        if (file.exists()) JsonParser.parseString(file.readText()).asJsonObject else JsonObject()

    companion object {
        const val FILE_NAME = "app_config.json"
    }
}
