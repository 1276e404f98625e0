package unnamed;

/** Maps one value of a stream to another (RxJava's Function). */
public interface ValueMapper<T, R> extends io.reactivex.functions.Function<T, R> {
}
