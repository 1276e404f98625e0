/*
 * Edits a RecordMessage with copy-on-write. Each setter or clear first copies the shared instance
 * when needsCopy is set, resets the flag, then passes the instance to the matching static
 * RecordMessage method. Both constructors start from RecordMessage's default instance.
 */
package unnamed;

public final class MessageBuilder extends LiteMessageBuilder implements LiteMessageView {
    public final void clearFirst() {
        if (needsCopy) {
            copyOnWrite();
            // Resetting the flag means later calls edit the copy directly without copying again.
            needsCopy = false;
        }
        RecordMessage.clearFirst((RecordMessage) instance);
    }

    public final void clearSecond() {
        if (needsCopy) {
            copyOnWrite();
            needsCopy = false;
        }
        RecordMessage.clearSecond((RecordMessage) instance);
    }

    public final void clearThird() {
        if (needsCopy) {
            copyOnWrite();
            needsCopy = false;
        }
        RecordMessage.clearThird((RecordMessage) instance);
    }

    public final void clearFourth() {
        if (needsCopy) {
            copyOnWrite();
            needsCopy = false;
        }
        RecordMessage.clearFourth((RecordMessage) instance);
    }

    public final void setFirst(int i) {
        if (needsCopy) {
            copyOnWrite();
            needsCopy = false;
        }
        RecordMessage.setFirst((RecordMessage) instance, i);
    }

    public final void setSecond(int i) {
        if (needsCopy) {
            copyOnWrite();
            needsCopy = false;
        }
        RecordMessage.setSecond((RecordMessage) instance, i);
    }

    public MessageBuilder() {
        super(RecordMessage.getDefaultInstance());
    }

    public MessageBuilder(int i) {
        super(RecordMessage.getDefaultInstance());
    }
}
