package unnamed

object EqualsFunction : Lambda(2), Function2<Any?, Any?, Any?> {
    public override fun invoke(p1: Any?, p2: Any?): Any? {
        // Uses ==, so null equals null; the result is a boxed Boolean.
        return (p1 == p2)
    }
}
