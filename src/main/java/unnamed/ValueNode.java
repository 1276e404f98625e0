package unnamed;

/** A node of a value tree; {@link #EMPTY} is the node holding nothing. */
public class ValueNode<V> {
    public static final ValueNode<Object> EMPTY = new ValueNode<>();
}
