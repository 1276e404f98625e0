// Stand-in for the pen maker's SDK (a device; not served by any registry): what a pen reports
// about its make.
package com.novonordisk.digitalhealth.novopen.sdk.nfc;

public class NovoPenConfigurationImpl {
    private final String manufacturer;
    private final String model;
    private final String softwareRevision;
    private final String hardwareRevision;

    public NovoPenConfigurationImpl(String manufacturer, String model, String softwareRevision,
                                    String hardwareRevision) {
        this.manufacturer = manufacturer;
        this.model = model;
        this.softwareRevision = softwareRevision;
        this.hardwareRevision = hardwareRevision;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getModel() {
        return model;
    }

    public String getSoftwareRevision() {
        return softwareRevision;
    }

    public String getHardwareRevision() {
        return hardwareRevision;
    }
}
