// Stand-in for the pen maker's SDK (a device; not served by any registry): how this stand-in reads
// a pen from its NFC tag.
package com.novonordisk.digitalhealth.novopen.sdk.nfc;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The memory image of a pen tag, as this stand-in reads it. A pen tag is an ISO-DEP tag; its
 * memory image is the tag's historical bytes (IsoDep.getHistoricalBytes()), big-endian:
 * <pre>
 *  0       format: 0x50
 *  1       model: 1 = PEN_6 (whole units), 2 = PEN_5 (half units); any other = a pen this SDK
 *          does not support
 *  2       colour: 0 = BLUE, 1 = RED, 2 = SILVER
 *  3-10    system id (unique per pen)
 *  11-20   serial number, 10 ASCII characters
 *  21      firmware version, major in the high nibble, minor in the low one
 *  22      hardware revision
 *  23-26   the pen's clock at the scan: seconds since the pen was first used
 *  27      number N of dose records, newest first
 *  28-     N records of 9 bytes: log number (2), the pen's clock at the dose (4), amount in
 *          tenths of a unit (2), status flags of the dose (1; bits as PenDoseErrors.statusBit)
 *  last    check byte: XOR of all bytes before it
 * </pre>
 * No image is a lost tag; an image shorter than its header and records, a wrong format or a
 * check byte that does not match is an answer that can't be understood (ApduException).
 */
public final class PenTagImage {
    public static final int FORMAT = 0x50;
    public static final int MODEL_6 = 1;
    public static final int MODEL_5 = 2;
    public static final int COLOR_BLUE = 0;
    public static final int COLOR_RED = 1;
    public static final int COLOR_SILVER = 2;
    public static final String MANUFACTURER = "Pen manufacturer";
    private static final String[] COLORS = {"BLUE", "RED", "SILVER"};
    private static final int HEADER = 28;
    private static final int RECORD = 9;

    private PenTagImage() {
    }

    /** Whether the image is of a pen model this SDK supports (read before the rest). */
    public static boolean isSupportedModel(byte[] image) {
        int model = image[1] & 0xff;
        return model == MODEL_6 || model == MODEL_5;
    }

    /** Checks the image; see the class comment. */
    public static void check(byte[] image) throws ApduException {
        if (image.length < HEADER + 1) {
            throw new ApduException("incomplete pen response");
        }
        if ((image[0] & 0xff) != FORMAT) {
            throw new ApduException("unknown response format " + (image[0] & 0xff));
        }
        int count = image[27] & 0xff;
        if (image.length < HEADER + count * RECORD + 1) {
            throw new ApduException("incomplete dose log");
        }
        int length = HEADER + count * RECORD;
        int xor = 0;
        for (int i = 0; i < length; i++) {
            xor ^= image[i];
        }
        if ((xor & 0xff) != (image[length] & 0xff)) {
            throw new ApduException("check byte mismatch");
        }
    }

    /**
     * The pen of a checked image; each dose's time on the phone's clock is the scan time less the
     * time the pen counted since the dose.
     */
    public static NovoPenNfc parse(byte[] image, long scanTimeMillis) {
        ByteBuffer buffer = ByteBuffer.wrap(image);
        int model = image[1] & 0xff;
        int color = image[2] & 0xff;
        long systemId = buffer.getLong(3);
        String serial = new String(image, 11, 10, StandardCharsets.US_ASCII).trim();
        int firmware = image[21] & 0xff;
        int hardware = image[22] & 0xff;
        long penClock = buffer.getInt(23) & 0xffffffffL;
        int count = image[27] & 0xff;
        List<DoseRecord> doses = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            int offset = HEADER + i * RECORD;
            int logNumber = buffer.getShort(offset) & 0xffff;
            long doseClock = buffer.getInt(offset + 2) & 0xffffffffL;
            float units = (buffer.getShort(offset + 6) & 0xffff) / 10f;
            int flags = image[offset + 8] & 0xff;
            long time = scanTimeMillis - (penClock - doseClock) * 1000L;
            doses.add(new DoseRecord(logNumber, time, units, flags));
        }
        NovoPenConfigurationImpl configuration = new NovoPenConfigurationImpl(MANUFACTURER,
                model == MODEL_6 ? "PEN_6" : "PEN_5",
                (firmware >> 4) + "." + (firmware & 0x0f), String.valueOf(hardware));
        return new NovoPenNfc(systemId, serial, configuration, color < COLORS.length ? COLORS[color] : "BLUE", doses);
    }

    /**
     * Builds a valid image (check byte included). Each dose is {log number, seconds before the
     * scan, tenths of a unit, status flags}.
     */
    public static byte[] image(int model, int color, long systemId, String serialNumber, int firmware, int hardware,
                               long penClockSeconds, int[][] doses) {
        ByteBuffer buffer = ByteBuffer.allocate(HEADER + doses.length * RECORD + 1);
        buffer.put((byte) FORMAT).put((byte) model).put((byte) color).putLong(systemId);
        byte[] serial = String.format("%-10.10s", serialNumber).getBytes(StandardCharsets.US_ASCII);
        buffer.put(serial).put((byte) firmware).put((byte) hardware).putInt((int) penClockSeconds);
        buffer.put((byte) doses.length);
        for (int[] dose : doses) {
            buffer.putShort((short) dose[0]).putInt((int) (penClockSeconds - dose[1])).putShort((short) dose[2])
                    .put((byte) dose[3]);
        }
        byte[] image = buffer.array();
        int xor = 0;
        for (int i = 0; i < image.length - 1; i++) {
            xor ^= image[i];
        }
        image[image.length - 1] = (byte) xor;
        return image;
    }
}
