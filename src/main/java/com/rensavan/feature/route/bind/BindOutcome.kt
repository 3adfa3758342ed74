/*
 * Lists the four results a track-binding attempt can end in, so callers can handle each in an
 * exhaustive when.
 */
package com.rensavan.feature.route.bind

sealed interface BindOutcome {
    /** 绑定成功；[recordId] 为对应记录的 id。 */
    data class Success(val recordId: String) : BindOutcome

    /** 该轨迹已绑了另一条记录，需用户确认改绑。 */
    data object NeedsReplace : BindOutcome

    /** 无权绑定，[message] 为给上层展示的文案。 */
    data class Forbidden(val message: String) : BindOutcome

    data class Failed(val message: String) : BindOutcome
}
