package unnamed;

/**
 * Scalar serializer that switches to the shared {@link ToStringSerializer}
 * when the property's format override selects that shape.
 */
public abstract class FormatAwareSerializer<T> extends StdScalarSerializer<T>
        implements ContextualSerializer
{
    public FormatAwareSerializer(Class cls) {
        super(cls, 0);
    }

    @Override
    public final JsonSerializer<?> createContextual(SerializerProvider prov, BeanProperty property) {
        // A null format or any other shape keeps this instance for the property.
        JsonFormat.Value format = findFormatOverrides(property, prov, _handledType);
        // The shape is matched by ordinal, not by name.
        if ((format != null) && (format._shape.ordinal() == 8)) {
            return ToStringSerializer.instance;
        }
        return this;
    }
}
