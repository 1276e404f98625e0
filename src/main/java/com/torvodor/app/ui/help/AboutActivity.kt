/*
 * Fills an About screen. inject copies dependencies out of the app component into fields, and
 * onCreate inflates the layout and fills it with the app name, version and build numbers, OS and
 * device model, country, manufacturer and regulatory details. Most rows are switched on or filled
 * from App.configuration flags and strings; views that no branch touches keep the visibility the
 * layout gives them. The reference-number and version-number rows depend on regulatoryInfo having
 * been set by inject before onCreate reaches them, and while it is null they are skipped.
 */
package com.torvodor.app.ui.help

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.freestylelibre.app.es.R
import com.torvodor.app.core.App
import kotlinx.coroutines.launch
import unnamed.ActivityAboutBinding
import unnamed.AppComponent
import unnamed.AppComponentImpl
import unnamed.ConfigKey
import unnamed.GlucoseSource
import unnamed.InjectedActivity
import unnamed.Logger2
import unnamed.ProductInfo
import unnamed.RegulatoryInfo

class AboutActivity : InjectedActivity() {


    /**
     * Assigned in onCreate before any view is touched, so reading it earlier throws because it is
     * lateinit.
     */
    lateinit var binding: ActivityAboutBinding
    /**
     * Null until inject runs; it is taken from the same provider as glucoseSource.
     */
    var viewModel: GlucoseSource? = null
    /**
     * Null until inject runs; onCreate skips the regulatory rows while it is null.
     */
    var regulatoryInfo: RegulatoryInfo? = null


    // Assigns the injected dependencies from the app component.
    override fun inject(component: AppComponent) {
        // Precondition: the component must be an AppComponentImpl, or this cast throws
        // ClassCastException.
        val appComponent = component as AppComponentImpl
        analyticsTracker = appComponent.analyticsTrackerProvider.get()
        sessionManager = appComponent.sessionManagerProvider.get()
        sharedPreferences = appComponent.sharedPreferencesProvider.get()
        settingsRepository = appComponent.settingsRepositoryProvider.get()
        accountRepository = appComponent.accountRepositoryProvider.get()
        // Provider-typed fields keep the provider itself, so the instance is not resolved until
        // the holder calls get().
        userRepositoryProvider = appComponent.userRepositoryProvider
        networkMonitor = appComponent.networkMonitorProvider.get()
        sensorRepository = appComponent.sensorRepositoryProvider.get()
        readingRepository = appComponent.readingRepositoryProvider.get()
        alarmRepository = appComponent.alarmRepositoryProvider.get()
        notificationHelperProvider = appComponent.notificationHelperProvider
        syncSchedulerProvider = appComponent.syncSchedulerProvider
        termsCheckerProvider = appComponent.termsCheckerProvider
        timeZoneMonitor = appComponent.timeZoneMonitorProvider.get()
        uploadServiceProvider = appComponent.uploadServiceProvider
        userStore = appComponent.userStoreProvider.get()
        featureFlags = appComponent.featureFlagsProvider.get()
        loginManagerProvider = appComponent.loginManagerProvider
        glucoseSource = appComponent.glucoseSourceProvider.get()
        // The result of get() is discarded, so this only resolves the provider without keeping the
        // instance; the same holds for deviceInfoProvider below.
        appComponent.alarmManagerProvider.get()
        appLifecycle = appComponent.appLifecycleProvider.get()
        permissionHelper = appComponent.permissionHelperProvider.get()
        alarmScheduler = appComponent.alarmSchedulerProvider.get()
        notificationChannels = appComponent.notificationChannelsProvider.get()
        alarmController = appComponent.alarmSchedulerProvider.get()
        appComponent.deviceInfoProvider.get()
        viewModel = appComponent.glucoseSourceProvider.get()
        regulatoryInfo = appComponent.regulatoryInfoProvider.get()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only logs that a result arrived; requestCode and data are not examined.
        Logger2.log("onActivityResult %s", "Result called")
    }

    @SuppressLint("PackageManagerGetSignatures")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAboutBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setUpToolbar()

        // Uses the fixed product name when ProductInfo.isLibre2 holds, otherwise the appNameValue
        // string resource; the logo further down uses the same check.
        val deviceGenerationName = when {
            ProductInfo.isLibre2(this) -> "FreeStyle Libre 2"
            else -> getString(R.string.appNameValue)
        }
        binding.appNameText.text = deviceGenerationName
        binding.partOfFamilyMessage.visibility =
            if (App.configuration.getBoolean(ConfigKey.ShowPartOfFamilyMessage)) View.VISIBLE else View.GONE
        // Keeps only the text before the first dot, so "2.10.1" becomes "2".
        val buildMajor = "2.10.1".split('.').toTypedArray()[0]
        binding.versionText.text = buildMajor
        binding.buildNumberText.text = "2.10.1.10406"

        val deviceUid = App.configuration.getString(ConfigKey.AndroidUid)
        // With a non-empty id the text reads "(01)", the id, "(8012)" and the full build number;
        // with an empty id the label and value are hidden instead.
        if (deviceUid.isNotEmpty()) {
            binding.udiText.text = "(01)$deviceUid(8012)2.10.1.10406"
        } else {
            binding.udiLabel.visibility = View.GONE
            binding.udiText.visibility = View.GONE
        }

        // The coroutine belongs to the activity's lifecycle, so it is cancelled when the activity
        // is destroyed; the selector receives that same scope's context.
        lifecycleScope.launch {
            binding.countrySelector.init(
                this@AboutActivity,
                lifecycleScope.coroutineContext
            )
        }

        val countryCode: String = App.configuration.getString(ConfigKey.CountryCode)
        // Builds a string resource name from the stored code, e.g. "CH" gives "countryName_CH",
        // which is resolved by name at run time.
        val address1 = "countryName_$countryCode"
        val address2 = getString(resources.getIdentifier(address1, "string", packageName))

        binding.osVersionText.text = Build.VERSION.RELEASE
        binding.deviceModelText.text = String.format("%s (%s)", Build.MODEL, Build.MANUFACTURER)
        binding.countryText.text = address2
        binding.manufacturerAddressText.text = App.configuration.getString(ConfigKey.ManufacturerAddress)

        binding.skuText.text = App.configuration.getString(ConfigKey.SKU_NUMBER)

        // These flags only ever make marks visible; when a flag is false nothing is hidden here
        // and the layout's visibility stands.
        if (App.configuration.getBoolean(ConfigKey.CeAndEc)) {
            binding.ceMark.visibility = View.VISIBLE
            binding.ecRepMark.visibility = View.VISIBLE
            binding.ecRepDetails.visibility = View.VISIBLE
        }

        if (App.configuration.getBoolean(ConfigKey.Ukca)) {
            binding.ukcaMark.visibility = View.VISIBLE
        }

        // Each row appears only when its string is non-null and has at least one character; null
        // or empty values leave the row untouched.
        regulatoryInfo?.let { info ->
            info.referenceNumber?.run {
                if (length > 0) {
                    binding.referenceNumberLabel.visibility = View.VISIBLE
                    binding.referenceNumberText.visibility = View.VISIBLE
                    binding.referenceNumberText.text = this
                }
            }
            info.versionNumber?.run {
                if (length > 0) {
                    binding.versionNumberLabel.visibility = View.VISIBLE
                    binding.versionNumberText.visibility = View.VISIBLE
                    binding.versionNumberText.text = this
                }
            }
        }

        binding.logoImage.setImageResource(
            if (ProductInfo.isLibre2(this))
                R.drawable.logo_action_fsl2
            else
                R.drawable.logo_about
        )

        // The date-of-manufacture label and the build date are joined by a newline, so one text
        // view shows them on two lines.
        if (App.configuration.getBoolean(ConfigKey.ShowBuildDateOnAboutScreen)) {
            val marketingDate = getString(R.string.dateOfManufacture)
            val buildDate = "2023-07-25"
            val payload = "$marketingDate\n$buildDate"

            binding.manufactureDateIcon.visibility = View.VISIBLE
            binding.manufactureDateText.visibility = View.VISIBLE
            binding.manufactureDateText.text = payload
        }

        if (App.configuration.getBoolean(ConfigKey.ShowMedicalDeviceOnAboutScreen)) {
            binding.medicalDeviceIcon.visibility = View.VISIBLE
            binding.medicalDeviceLabel.visibility = View.VISIBLE
        }

        // The country code is read again for each check; "CH" shows the representative icon and
        // text, and "US" picks the US trademark statement over the general one.
        if (App.configuration.getString(ConfigKey.CountryCode) == "CH") {
            binding.chRepIcon.visibility = View.VISIBLE
            binding.chRepText.visibility = View.VISIBLE
        }
        if (App.configuration.getString(ConfigKey.CountryCode) == "US") {
            binding.trademarkText.text = getString(R.string.trademarkStatementUS)
        } else {
            binding.trademarkText.text = getString(R.string.trademarkStatement)
        }
    }

    /**
     * Only delegates to the base class; nothing here holds resources that need releasing.
     */
    override fun onDestroy() {
        super.onDestroy()
    }

    companion object
}
