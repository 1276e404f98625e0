package unnamed

object CharUtils {
    /** Returns [radix] when it lies in 2..36; throws IllegalArgumentException otherwise. */
    @JvmStatic
    fun checkRadix(radix: Int): Int {
        if (radix < Character.MIN_RADIX || radix > Character.MAX_RADIX) {
            throw IllegalArgumentException("radix $radix was not in valid range ${Character.MIN_RADIX}..${Character.MAX_RADIX}")
        }
        return radix
    }
}
