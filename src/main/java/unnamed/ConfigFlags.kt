package unnamed

import com.torvodor.app.core.App
import javax.inject.Provider

/** The switchable features, all of them; reading ALL is enough to have them loaded. */
object FlagDefinitions {
    @JvmField
    val ALL: List<FeatureFlag> = FeatureFlag.values().toList()
}

/** Reads the current on/off state of every feature from the app's feature store. */
class ConfigFlags(private val flags: () -> FeatureFlags?) : Provider<ConfigFlags.Values> {

    /** The state of the features at the moment it was read. */
    class Values(private val flags: FeatureFlags?) {
        fun currentValue(): Map<FeatureFlag, Boolean> =
            FlagDefinitions.ALL.associateWith { flags?.isEnabled(it) == true }
    }

    override fun get(): Values = Values(flags())

    companion object {
        @JvmField
        val INSTANCE = ConfigFlags { App.featureFlags }
    }
}
