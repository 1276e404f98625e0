// Stand-in for the pen maker's SDK (a device; not served by any registry): a pen read over NFC.
package com.novonordisk.digitalhealth.novopen.sdk.nfc;

import com.novonordisk.digitalhealth.novopen.sdk.NovoPen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NovoPenNfc implements NovoPen {
    private final long systemId;
    private final String serialNumber;
    private final NovoPenConfigurationImpl configuration;
    private final String color;
    private final List<DoseRecord> doses;

    public NovoPenNfc(long systemId, String serialNumber, NovoPenConfigurationImpl configuration, String color,
                      List<DoseRecord> doses) {
        this.systemId = systemId;
        this.serialNumber = serialNumber;
        this.configuration = configuration;
        this.color = color;
        this.doses = Collections.unmodifiableList(new ArrayList<>(doses));
    }

    @Override
    public long getSystemId() {
        return systemId;
    }

    @Override
    public String getSerialNumber() {
        return serialNumber;
    }

    @Override
    public NovoPenConfigurationImpl getNovoPenConfiguration() {
        return configuration;
    }

    @Override
    public String getColor() {
        return color;
    }

    @Override
    public List<DoseRecord> getDoses() {
        return doses;
    }

    @Override
    public String toString() {
        return "Pen(systemId=" + systemId + ", serial=" + serialNumber + ", model=" + configuration.getModel()
                + ", doses=" + doses.size() + ")";
    }
}
