/*
 * Formats amounts given in fen as grouped yuan strings. numFixed always shows two decimals,
 * numShort drops them for whole yuan, and the yuan variants add the currency sign.
 */
package com.rensavan.feature.activity.paid

/** Money formatting in ¥ (整数元) + .XY fractional. Input is in fen. */
internal object RaceMoney {
    private fun thousands(n: Long): String {
        val s = n.toString()
        val sb = StringBuilder()
        var i = 0
        for (ch in s) {
            // Puts a comma before a digit when the digits left, counting it, are a multiple of
            // three: 1234567 becomes 1,234,567.
            if (i > 0 && (s.length - i) % 3 == 0) sb.append(',')
            sb.append(ch); i++
        }
        return sb.toString()
    }

    fun numFixed(fen: Long): String =
        "${thousands(fen / 100)}.${(fen % 100).toString().padStart(2, '0')}"

    fun numFixed(fen: Int): String = numFixed(fen.toLong())

    /**
     * 12300 fen gives "123" and 12350 gives "123.50".
     */
    fun numShort(fen: Long): String =
        if (fen % 100 == 0L) thousands(fen / 100) else numFixed(fen)

    fun numShort(fen: Int): String = numShort(fen.toLong())

    fun yuan(fen: Int) = "¥" + numShort(fen)
    fun yuan(fen: Long) = "¥" + numShort(fen)
    fun yuanFixed(fen: Int) = "¥" + numFixed(fen)
    fun yuanFixed(fen: Long) = "¥" + numFixed(fen)
    fun negYuanFixed(fen: Int) = "−¥" + numFixed(fen)
}
