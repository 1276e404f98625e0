// Stand-in for the pen maker's SDK (a device; not served by any registry): part of the SDK that the
// NFC controller (unnamed.NovoPenNfcController) works with.
package unnamed;

import android.nfc.TagLostException;

import com.novonordisk.digitalhealth.novopen.sdk.SdkError;
import com.novonordisk.digitalhealth.novopen.sdk.nfc.ApduException;
import com.novonordisk.digitalhealth.novopen.sdk.nfc.DoseRecord;
import com.novonordisk.digitalhealth.novopen.sdk.nfc.NovoPenNfc;
import com.novonordisk.digitalhealth.novopen.sdk.nfc.PenTagImage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** Reads a pen from its tag (see PenTagImage for what is read). */
public final class PenReader {
    private final IsoDepTransport transport;

    public PenReader(IsoDepTransport transport) {
        this.transport = transport;
    }

    public void open() throws IOException {
        transport.open();
    }

    public NovoPenNfc readPen(ScanClock clock) throws TagLostException, ApduException, SdkError {
        byte[] image = transport.readImage();
        if (image.length > 1 && !PenTagImage.isSupportedModel(image)) {
            throw new SdkError("Pen model not supported", null, SdkError.Code.PEN_NOT_SUPPORTED);
        }
        PenTagImage.check(image);
        return PenTagImage.parse(image, clock.timestamp);
    }

    /**
     * The pen as read, with the doses of the registered pen (null: none) that the pen no longer
     * holds in its log; newest first.
     */
    public NovoPenNfc mergePen(NovoPenNfc registered, ScanClock clock) throws TagLostException, ApduException, SdkError {
        NovoPenNfc scanned = readPen(clock);
        if (registered == null) {
            return scanned;
        }
        Set<DoseRecord> doses = new LinkedHashSet<>(scanned.getDoses());
        doses.addAll(registered.getDoses());
        List<DoseRecord> merged = new ArrayList<>(doses);
        merged.sort(Comparator.comparingLong((DoseRecord dose) -> dose.time).reversed());
        return new NovoPenNfc(scanned.getSystemId(), scanned.getSerialNumber(), scanned.getNovoPenConfiguration(),
                scanned.getColor(), merged);
    }

    public void close() throws IOException {
        transport.close();
    }
}
