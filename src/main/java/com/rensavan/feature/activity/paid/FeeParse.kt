package com.rensavan.feature.activity.paid

/** [parseFeeInput] 的结果——`Ok` 拿到分数；`Empty` 输入框空；`Invalid` 带给用户看的原因文案。 */
sealed interface FeeParse {
    /**
     * When built by parseFeeInput, fen is always within 100..200000.
     */
    data class Ok(val fen: Int) : FeeParse
    data object Empty : FeeParse
    data class Invalid(val reason: String) : FeeParse
}
