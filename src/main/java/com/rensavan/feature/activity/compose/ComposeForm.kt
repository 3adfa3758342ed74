package com.rensavan.feature.activity.compose

import com.rensavan.feature.activity.paid.IntroBlock
import com.rensavan.feature.activity.paid.RefundPolicy
import kotlinx.serialization.Serializable

/**
 * 新建/编辑活约表单的全部状态，可通过 kotlinx.serialization 序列化。
 */
@Serializable
data class ComposeForm(
    /** 封面图 URL 列表。 */
    val covers: List<String> = emptyList(),
    val title: String = "",
    /** 可空表示"未选"。 */
    val sport: String? = null,
    /** 开始时间戳（epoch ms）。0 = 未选。 */
    val startAt: Long = 0L,
    val meetLocation: String? = null,
    val meetLat: Double? = null,
    val meetLng: Double? = null,
    /** 场地名。 */
    val venueName: String? = null,
    /** 人数上限的原始输入文本（默认 ""）。 */
    val capacityText: String = "",
    val routeId: String? = null,
    val routeName: String? = null,
    val routeFeatured: Boolean = false,
    val routeDistanceM: Int? = null,
    val routeDifficulty: String? = null,
    /** 路线坐标点 [[lat,lng],...]。 */
    val routePath: List<List<Double>> = emptyList(),
    val blocks: List<IntroBlock> = emptyList(),
    /** 是否为付费活动。 */
    val paid: Boolean = false,
    /** 费用的原始输入文本（默认 ""）。 */
    val feeText: String = "",
    val policy: RefundPolicy = RefundPolicy.STANDARD,
    val autoConfirm: Boolean = true,
) {
    /** 表单是否尚未填写任何内容。 */
    fun isBlank(): Boolean = sport == null &&
            title.isBlank() && covers.isEmpty() && blocks.isEmpty() &&
            meetLocation.isNullOrBlank() && capacityText.isBlank() &&
            routeId == null && venueName == null && !paid && feeText.isBlank()
}
