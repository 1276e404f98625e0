/*
 * Immutable pair of an event iterable and an extras byte array behind the dl accessors a() and
 * b(). equals accepts any dl and compares extras by array content, which keeps it consistent with
 * hashCode.
 */
package unnamed;

import java.util.Arrays;

public final class BackendRequest extends dl {

  public final Iterable<vr0> events;
  public final byte[] extras;

  public BackendRequest(Iterable<vr0> events, byte[] extras) {
    this.events = events;
    this.extras = extras;
  }

  /**
   * Always throws, so every usable instance comes from the two-argument constructor.
   */
  public BackendRequest() {
    throw new NullPointerException();
  }

  @Override
  public final Iterable<vr0> a() {
    return events;
  }

  @Override
  public final byte[] b() {
    return extras;
  }

  @Override
  public final boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof dl) {
      dl that = (dl) o;
      // For another BackendRequest the extras field is read directly; for any other dl it is read
      // through b().
      return events.equals(that.a())
          && Arrays.equals(extras, that instanceof BackendRequest ? ((BackendRequest) that).extras : that.b());
    }
    return false;
  }

  @Override
  public final int hashCode() {
    return (events.hashCode() ^ 1000003) * 1000003 ^ Arrays.hashCode(extras);
  }

  @Override
  public final String toString() {
    return StringBuilders.create("BackendRequest{events=").append(events).append(", extras=")
        .append(Arrays.toString(extras)).append("}").toString();
  }
}
