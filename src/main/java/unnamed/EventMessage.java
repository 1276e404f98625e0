/*
 * Message contract: a count, output to CodedOutput, and a builder that merges CodedInput and
 * builds the message.
 */
package unnamed;

public interface EventMessage extends MessageBase {
    int getCount();

    EventMessageBuilder newBuilder();

    void mergeFrom(CodedOutput output);

    EventMessageBuilder toBuilder();

    interface EventMessageBuilder extends Cloneable, MessageBase {
        EventMessageBuilder mergeFrom(CodedInput input, ExtensionRegistry registry);

        EventMessage build();
    }
}
