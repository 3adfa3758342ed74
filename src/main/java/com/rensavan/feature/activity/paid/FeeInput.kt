/*
 * Turns fee text into a whole number of fen and back: both the parser and the per-keystroke
 * sanitizer first pass input through normalizeFee, and fenToFeeInput produces text that
 * parseFeeInput reads back to the same amount.
 */
package com.rensavan.feature.activity.paid

private const val FEE_MIN_FEN = 100 // 1.00 元——报名费下限
private const val FEE_MAX_FEN = 200000 // 2000.00 元——报名费上限

/**
 * 全角数字 / 全角小数点一律折半角——中文输入法 / 全角键盘敲出的「１２．５」必须当 12.5 入账，
 * 不能被「数字过滤」静默丢成 "25"。装饰符（¥ 空格）也剥掉。
 */
private fun normalizeFee(raw: String): String =
    buildString {
        for (c in raw.trim()) {
            when (c) {
                in '\uFF10'..'\uFF19' -> append('0' + (c - '\uFF10'))
                '\uFF0E', '\u3002' -> append('.')
                '\u00A5', '\uFFE5', ' ', '\u3000' -> Unit // ¥ / 空格 装饰符剥掉
                else -> append(c)
            }
        }
    }

/**
 * 纯函数——把费用输入框文本解析成「分」，独立于 UI 可单测。
 *
 * 接受整数或「元.角分」单小数（`12` / `12.5` / `12.50`）；范围 [FEE_MIN_FEN]..[FEE_MAX_FEN]（1–2000 元），
 * 客户端就地拒。
 */
fun parseFeeInput(raw: String): FeeParse {
    val t = normalizeFee(raw)
    if (t.isEmpty()) return FeeParse.Empty
    if (t.any { it !in '0'..'9' && it != '.' }) return FeeParse.Invalid("请输入数字")
    // A lone dot is rejected here rather than being parsed as zero.
    if (t.count { it == '.' } > 1 || t == ".") return FeeParse.Invalid("请输入数字")
    val yuan = t.substringBefore('.').ifEmpty { "0" }
    val dec = t.substringAfter('.', "")
    if (dec.length > 2) return FeeParse.Invalid("最多两位小数")
    if (yuan.length > 7) return FeeParse.Invalid("报名费须在 1–2000 元之间") // 防超大数串溢出
    // Decimals are right-padded, so "12.5" becomes 12*100 + 50 = 1250 fen and ".5" becomes 50 fen,
    // which is below the minimum.
    val fen = (yuan.toLongOrNull() ?: return FeeParse.Invalid("请输入数字")) * 100 + dec.padEnd(2, '0').toInt()
    return if (fen in FEE_MIN_FEN..FEE_MAX_FEN) FeeParse.Ok(fen.toInt()) else FeeParse.Invalid("报名费须在 1–2000 元之间")
}

/**
 * 费用输入框逐键净化，与 [parseFeeInput] 共用 [normalizeFee] 规范化。全角数字 /
 * 全角小数点折半角（符合用户意图）；另剥字母 / 符号，只留数字与小数点。
 *
 * 约束：整数部分 ≤ 4 位、小数部分 ≤ 2 位，超出的部分截掉。
 */
fun sanitizeFeeTyping(raw: String): String {
    val s = normalizeFee(raw).filter { it == '.' || it in '0'..'9' }
    val dot = s.indexOf('.')
    if (dot < 0) return s.take(4)
    val yuan = s.substring(0, dot).take(4)
    // Dots after the first are dropped, so "1.2.3" becomes "1.23"; a trailing dot such as "12." is
    // kept so typing can continue.
    val dec = s.substring(dot + 1).filter { it in '0'..'9' }.take(2)
    return "$yuan.$dec"
}

/**
 * [parseFeeInput] 的逆——把分数格式化回输入框的「元.分」形。与 [parseFeeInput] 同形
 * （`12` / `12.5` / `12.05`），所以回填的值往返解析无损。
 */
fun fenToFeeInput(fen: Int): String {
    val yuan = fen / 100
    val cent = fen % 100
    return when {
        cent == 0 -> yuan.toString()
        // One significant decimal is written as a single digit: 1250 gives "12.5", while 1205
        // gives "12.05".
        cent % 10 == 0 -> "$yuan.${cent / 10}"
        else -> "$yuan." + cent.toString().padStart(2, '0')
    }
}
