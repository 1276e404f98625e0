// Stand-in for the pen maker's SDK (a device; not served by any registry): part of the SDK that the
// NFC controller (unnamed.NovoPenNfcController) works with.
package unnamed;

import android.nfc.TagLostException;
import android.os.Bundle;
import android.nfc.tech.IsoDep;

/**
 * The link to a pen tag. The pen gives its memory image (see PenTagImage) as the historical bytes
 * of its ISO-DEP tag; a tag without them has left the field.
 */
public final class IsoDepTransport {
    private final IsoDep isoDep;
    private boolean open;

    public IsoDepTransport(IsoDep isoDep) {
        this.isoDep = isoDep;
    }

    public void open() {
        open = true;
    }

    public byte[] readImage() throws TagLostException {
        byte[] image = open ? historicalBytes() : null;
        if (image == null) {
            throw new TagLostException("pen tag left the field");
        }
        return image;
    }

    /**
     * The tag's historical bytes; read from its ISO-DEP extras (as IsoDep's constructor does) when the
     * IsoDep in hand has none, as under Robolectric's IsoDep shadow, whose constructor reads nothing.
     */
    private byte[] historicalBytes() {
        byte[] bytes = isoDep.getHistoricalBytes();
        if (bytes == null && isoDep.getTag() != null) {
            Bundle extras = isoDep.getTag().getTechExtras(3 /* ISO_DEP */);
            bytes = extras != null ? extras.getByteArray("histbytes") : null;
        }
        return bytes;
    }

    public void close() {
        open = false;
    }
}
