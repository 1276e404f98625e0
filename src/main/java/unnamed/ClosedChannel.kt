/*
 * An always-closed channel: offers yield CLOSED, offer and poll results are the channel itself,
 * and the other hooks do nothing.
 */
package unnamed

@Suppress("DEPRECATION")
class ClosedChannel<E> : ClosedChannelBase(), Channel<E> {
    override fun offerInternal(element: Any?): Symbol = CLOSED
    override fun offerResult(): Any = this
    override fun onSendInternal(element: E) {}
    override fun onClosedInternal() {}
    override fun pollResult(): Any = this
    override fun onCancelledInternal() {}

    override fun toString(): String = "Closed@${hexAddress(this)}[null]"
}
