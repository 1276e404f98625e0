package unnamed

/**
 * The entries of the app configuration downloaded from the configuration service (a JSON object
 * whose member names are these names). ConfigStore reads them.
 */
enum class ConfigKey {
    AndroidCompatibleSensorUrl,
    AndroidUid,
    BASE64_PUBLIC_KEY,
    CeAndEc,
    ConnectedAppsUrl,
    CountryCode,
    ManufacturerAddress,
    NovoBaseURL,
    NovoConsentURLEnd,
    NovoCustomerSupportURL,
    SKU_NUMBER,
    ShowBuildDateOnAboutScreen,
    ShowMedicalDeviceOnAboutScreen,
    ShowLearnMore,
    ShowPartOfFamilyMessage,
    Ukca,
}
