/*
 * Dex packed-switch payload instruction whose size grows with its entry count.
 */
package unnamed;

public final class PackedSwitchPayload extends DexBackedInstruction {

    public final int entryCount;

    public PackedSwitchPayload(final DexBackedDexFile reader, final int peek) {
        super(reader, Opcode.PACKED_SWITCH_PAYLOAD, peek);
        // The entry count is read with readUshort two bytes past the payload start.
        entryCount = reader.dataBuffer.readUshort(peek + 2);
    }

    // Four header code units plus two per entry.
    @Override
    public final int getCodeUnits() {
        // For example, 3 entries give 4 + 3 * 2 = 10 code units.
        return 4 + entryCount * 2;
    }
}
