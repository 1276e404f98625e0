/*
 * A function type with four parameters P1 to P4 and result R.
 */
package unnamed

import kotlin.Function

internal interface Function5<P1, P2, P3, P4, R> : Function<R>
