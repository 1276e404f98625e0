/*
 * Wraps one ValueNode. EMPTY is a shared holder around ValueNode.EMPTY.
 */
package unnamed;

public final class EmptyHolder<V> {

  public static final EmptyHolder<Object> EMPTY = new EmptyHolder<>(ValueNode.EMPTY);

  public final ValueNode<V> delegate;

  public EmptyHolder(ValueNode<V> delegate) {
    this.delegate = delegate;
  }
}
