/*
 * Lite message whose default instance is created and registered with LiteMessage when the class
 * loads; dynamicMethod answers numbered requests.
 */
package unnamed;

public final class ProtoMessage extends LiteMessage implements LiteMessageView {
    private static final ProtoMessage DEFAULT_INSTANCE;
    private int bitField;
    private long timestamp;
    private String text = "";

    static {
        ProtoMessage protoMessage = new ProtoMessage();
        DEFAULT_INSTANCE = protoMessage;
        LiteMessage.registerDefaultInstance(ProtoMessage.class, protoMessage);
    }

    @Override
    public final Object dynamicMethod(int i) {
        // The argument minus one selects the result: 0 gives byte 1, 2 schema info, 3 a new
        // message, 4 a new builder, 5 the default instance, and any other value null.
        int i2 = i - 1;
        if (i2 == 0) {
            return (byte) 1;
        }
        if (i2 != 2) {
            return i2 != 3 ? i2 != 4 ? i2 != 5 ? null : DEFAULT_INSTANCE : new ProtoMessageBuilder(0) : new ProtoMessage();
        }
        return new SchemaInfo(DEFAULT_INSTANCE, "", new Object[]{"", "", ""});
    }

    public static ProtoMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
}
