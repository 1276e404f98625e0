/*
 * Parses decimal strings into Int or Long and returns null instead of throwing for empty input, a
 * lone sign, a non-digit or a value outside the type's range. Both parsers read an optional
 * leading '+' or '-'. They then check each step against a negative limit chosen by that sign, and
 * flip the sign at the end unless it was '-'.
 */
package unnamed

open class StringNumberParsing : BaseStringParsing() {
    companion object {
        // Digits are accumulated as a negative number so that Int.MIN_VALUE can be parsed without overflow.
        @JvmStatic
        fun toIntOrNull(s: String): Int? {
            CharUtils.checkRadix(10)
            var isNegative: Boolean
            var limit: Int
            val length = s.length
            if (length == 0) {
                return null
            }
            val firstChar = s[0]
            // h is negative for any first character below '0' (code 48), including '+' and '-';
            // other non-digits are rejected by the digit check in the loop.
            val h = firstChar.code - 48
            var startIndex = 0
            val multmin = -59652323
            if (h < 0) {
                // A single character below '0', such as a lone "-" or "+", has no digits, so the
                // result is null.
                if (length == 1) {
                    return null
                }
                if (firstChar == '-') {
                    limit = Int.MIN_VALUE
                    isNegative = true
                } else {
                    if (firstChar != '+') {
                        return null
                    }
                    limit = -Int.MAX_VALUE
                    isNegative = false
                }
                startIndex = 1
            } else {
                limit = -Int.MAX_VALUE
                isNegative = false
            }
            val actualMultmin = multmin
            var result = 0
            for (i in startIndex..length - 1) {
                val digit = Character.digit(s[i].code, 10)
                if (digit < 0) {
                    return null
                }
                // Below this threshold, multiplying by 10 might pass the limit, so result is
                // compared with limit / 10, which is -214748364 for both signs; anything smaller
                // would overflow on the next step.
                if (result < actualMultmin) {
                    if (actualMultmin != multmin) {
                        return null
                    }
                    val multmin2 = limit / 10
                    if (result < multmin2) {
                        return null
                    }
                }
                val nextResult = result * 10
                // Testing nextResult < limit + digit avoids a subtraction that could wrap. For
                // "2147483648", nextResult -2147483640 is below -2147483647 + 8 = -2147483639, so
                // null; for "-2147483648" the limit is Int.MIN_VALUE, -2147483640 is not below
                // -2147483640, and the result is Int.MIN_VALUE.
                val overflowed = nextResult < limit + digit
                if (overflowed) {
                    return null
                }
                result = nextResult - digit
            }
            // A parse without '-' never went below -Int.MAX_VALUE, so negating it stays in range.
            return if (isNegative) result else -result
        }

        // Digits are accumulated as a negative number so that Long.MIN_VALUE can be parsed without overflow.
        @JvmStatic
        fun toLongOrNull(s: String): Long? {
            CharUtils.checkRadix(10)
            val length = s.length
            if (length == 0) {
                return null
            }
            val firstChar = s[0]
            val h = firstChar.code - 48
            var isNegative = false
            // Starts at -Long.MAX_VALUE; only a leading '-' widens it to Long.MIN_VALUE, so '+'
            // and unsigned input share this default.
            var limit = -9223372036854775807L
            var startIndex = 0
            val multmin = -256204778801521550L
            if (h < 0) {
                if (length == 1) {
                    return null
                }
                if (firstChar == '-') {
                    limit = Long.MIN_VALUE
                    isNegative = true
                } else {
                    if (firstChar != '+') {
                        return null
                    }
                    isNegative = false
                }
                startIndex = 1
            }
            val actualMultmin = multmin
            var realIsNegative = isNegative
            var result = 0L
            for (i in startIndex..length - 1) {
                val digit = Character.digit(s[i].code, 10)
                if (digit < 0) {
                    return null
                }
                if (result < actualMultmin) {
                    if (actualMultmin != multmin) {
                        return null
                    }
                    val multmin2 = limit / 10
                    if (result < multmin2) {
                        return null
                    }
                }
                val nextResult = result * 10
                val diff = digit.toLong()
                // This is the Int overflow test with the digit widened to Long. For
                // "9223372036854775808", nextResult -9223372036854775800 is below
                // -9223372036854775807 + 8, so null.
                val overflowed = nextResult < limit + diff
                if (overflowed) {
                    return null
                }
                result = nextResult - diff
            }
            return if (realIsNegative) result else -result
        }
    }
}
