/*
 * Generated message class with no fields, built on h31. A static block creates and registers its
 * single default instance. m answers runtime requests by the ordinal of an h31.f value, returning
 * a byte, null, message info, new instances, builders, the default instance or a lazily made
 * parser.
 */
package unnamed;

public final class ProtoMessage2 extends h31<ProtoMessage2,
    ProtoMessage2.Builder> implements ce2 {

  private static final ProtoMessage2 DEFAULT_INSTANCE;
  private static volatile ou2<ProtoMessage2> PARSER;

  static {
    DEFAULT_INSTANCE = new ProtoMessage2();
    // Registration happens once, when the class is initialized.
    h31.s(ProtoMessage2.class, DEFAULT_INSTANCE);
  }

  public ProtoMessage2() {
  }

  public static ProtoMessage2 getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static ProtoMessage2 parseFrom(xt data, ht0 extensionRegistry) {
    return h31.p(DEFAULT_INSTANCE, data, extensionRegistry);
  }

  @Override
  public final Object m(h31.f method) {
    switch (method.ordinal()) {
      case 0:
        return (byte) 1;
      case 1:
        return null;
      case 2:
        return new b53(DEFAULT_INSTANCE, "\0\0", null);
      case 3:
        return new ProtoMessage2();
      case 4:
        return new ProtoMessage2.Builder();
      case 5:
        return DEFAULT_INSTANCE;
      case 6:
        // Double-checked locking on the volatile field: the class lock is taken only while PARSER
        // is null, and one parser is then shared.
        ou2<ProtoMessage2> parser = PARSER;
        if (parser == null) {
          synchronized (ProtoMessage2.class) {
            parser = PARSER;
            if (parser == null) {
              parser = new h31.b<>(DEFAULT_INSTANCE);
              PARSER = parser;
            }
          }
        }

        return parser;
      default:
        // Ordinals above 6 throw.
        throw new UnsupportedOperationException();
    }
  }

  public static final class Builder
      extends
      h31.a<ProtoMessage2, Builder>
      implements
      ce2 {
    public Builder() {
      // Builders start from the shared default instance.
      super(ProtoMessage2.getDefaultInstance());
    }
  }
}
