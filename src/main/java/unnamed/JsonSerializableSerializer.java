/*
 * Jackson serializer for JsonSerializable values. It hands both plain and typed output to the
 * value itself, so each value controls its own JSON.
 */
package unnamed;

/**
 * Serializer for values that implement {@link JsonSerializable}; the value
 * writes itself.
 */
@JacksonStdImpl
public final class JsonSerializableSerializer
  extends StdSerializer
{
    /**
     * Shared instance. The serializer has no fields, so it keeps no per-call state.
     */
    public static final JsonSerializableSerializer INSTANCE = new JsonSerializableSerializer();

    public JsonSerializableSerializer() { super(JsonSerializable.class); }

    @Override
    public final boolean isEmpty(SerializerProvider prov, Object value) {
        JsonSerializable serializable = (JsonSerializable) value;
        // Only JsonSerializable.Base values can report emptiness, and they use the provider passed
        // in.
        if (serializable instanceof JsonSerializable.Base) {
            JsonSerializable.Base base = (JsonSerializable.Base) serializable;
            return base.isEmpty(prov);
        }
        // Other values always report non-empty, so empty-value inclusion filters never drop them.
        return false;
    }

    @Override
    public final void serialize(JsonGenerator jgen, SerializerProvider provider, Object value)
    {
        ((JsonSerializable) value).serialize(jgen, provider);
    }

    /**
     * The value also writes its own type id, using the given TypeSerializer.
     */
    @Override
    public final void serializeWithType(Object value, JsonGenerator jgen, SerializerProvider provider,
            TypeSerializer typeSer)
    {
        ((JsonSerializable) value).serializeWithType(jgen, provider, typeSer);
    }
}
