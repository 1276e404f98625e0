package unnamed

import com.torvodor.app.core.App

/** Where the switches of the optional consents are read: DEFAULT, the app's feature flags. */
enum class ConsentDocuments {
    DEFAULT;

    fun isEnabled(option: FeatureFlag): Boolean = App.featureFlags?.isEnabled(option) == true
}
