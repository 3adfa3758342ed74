package com.rensavan.feature.activity.compose

import com.rensavan.feature.activity.paid.IntroBlock
import com.rensavan.feature.activity.paid.RefundPolicy
import kotlinx.serialization.Serializable
import com.rensavan.feature.activity.api.dto.ActivityDetailResponse
import com.rensavan.feature.activity.api.dto.ActivityItemDto
import com.rensavan.feature.activity.api.dto.CreateActivityRequest
import com.rensavan.feature.activity.api.dto.PaidEligibilityDto
import com.rensavan.feature.activity.detail.RaceDetailModel
import com.rensavan.feature.activity.detail.buildDetailModel
import com.rensavan.feature.activity.paid.FeeParse
import com.rensavan.feature.activity.paid.IntroOps
import com.rensavan.feature.activity.paid.RefundRules
import com.rensavan.feature.activity.paid.parseFeeInput
import com.rensavan.feature.route.api.dto.RouteSummaryDto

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

/**
 * Starts with a full-width colon because it is appended directly after "付款" or "已有人付款".
 */
private const val LOCK_BAR_RULE = "：报名费和退款规则已锁定，名额只能调大。改开始时间或集合地点，会通知已报名的人，他们可以全额退出。"

/**
 * 前端预校验，返回首个错误文案，通过时返回 null。
 * 已付款后（lockedFeeFen!=null）跳过一切收费校验（报名费/退款规则锁死）。
 */
fun validateForm(
    f: ComposeForm,
    elig: PaidEligibilityDto?,
    lockedFeeFen: Int?,
    nowMs: Long,
): String? {
    // Length is checked on the untrimmed title, though the request sends it trimmed.
    if (f.title.isBlank() || f.title.length > 60) return "标题须 1-60 字"
    if (f.sport == null) return "请选择运动"
    if (f.startAt <= nowMs) return "开始时间须晚于现在"
    if (parseActivityCapacity(f.capacityText) is CapacityParse.Invalid) {
        return "名额须 2-200，或留空表示不限"
    }
    IntroOps.validate(f.blocks)?.let { return it }
    // 已付款 -> 跳过所有收费校验
    if (lockedFeeFen != null) return null
    if (f.paid) {
        if (elig == null) return "暂时无法确认收费资格，请检查网络后重试"
        if (!elig.paidEnabled) return "收费活动暂未对你开放"
        // Both identity verification and a payout account are required.
        if (!elig.kycVerified || elig.payoutAccount == null) return "请先完成实名认证和绑定收款支付宝"
        when (val r = parseFeeInput(f.feeText)) {
            FeeParse.Empty -> return "请填写报名费"
            is FeeParse.Invalid -> return r.reason
            is FeeParse.Ok -> Unit
        }
        RefundRules.validate(f.policy)?.let { return it }
    }
    return null
}

/** 收费拆分。feeText 非法时返回 null。 */
fun ComposeForm.splitFen(ratePct: Int): Triple<Int, Int, Int>? {
    val ok = (parseFeeInput(feeText) as? FeeParse.Ok) ?: return null
    val totalFen = ok.fen
    // Multiply in Long so a large fee times the rate cannot overflow Int. Division truncates, so
    // the remainder goes to the platform: 1999 fen at 90% gives 1799 to you and 200 to the
    // platform.
    val you = (totalFen.toLong() * ratePct / 100).toInt()
    return Triple(totalFen, you, totalFen - you)   // (总, 你收, 平台)
}

/** 表 -> 请求。lockedFeeFen 非空时沿用已锁费用，lockedPolicy 非空时沿用已锁政策。 */
fun ComposeForm.toRequest(
    lockedFeeFen: Int?,
    lockedPolicy: RefundPolicy?,
    isEdit: Boolean = false,
): CreateActivityRequest {
    val cap = (parseActivityCapacity(capacityText) as? CapacityParse.Value)?.n
    // A locked fee wins even when paid is off. Otherwise an unparsable fee becomes 0, and with 0
    // the policy below is dropped.
    val fen = lockedFeeFen ?: if (paid) (parseFeeInput(feeText) as? FeeParse.Ok)?.fen ?: 0 else 0
    return CreateActivityRequest(
        sportCategory = sport ?: "",
        title = title.trim(),
        /** intro = blocks 拍平纯文，最多 2000 字；结构化正文走 introBlocks */
        intro = IntroOps.plainText(blocks).take(2000).ifBlank { null },
        coverUrl = covers.firstOrNull(),
        meetLocation = meetLocation,
        meetLat = meetLat,
        meetLng = meetLng,
        startAt = startAt,
        capacity = cap,
        autoConfirm = autoConfirm,
        routeId = routeId,
        feeFen = fen,
        refundPolicy = if (fen > 0) lockedPolicy ?: policy else null,
        coverUrls = covers,
        introBlocks = blocks.ifEmpty { if (isEdit) emptyList() else null },
    )
}

/** 草稿预览：用表单内容拼出与详情页同结构的模型。纯模型无 I/O。 */
internal fun previewModel(f: ComposeForm, nowMs: Long): RaceDetailModel {
    // Uses the typed fee, never a locked one. An unparsable fee previews as free, with no policy.
    val fen = if (f.paid) (parseFeeInput(f.feeText) as? FeeParse.Ok)?.fen ?: 0 else 0
    val base = ActivityItemDto(
        id = "preview", leaderUid = "", sportCategory = f.sport ?: "RUNNING",
        title = f.title.ifBlank { "活动标题" }, intro = IntroOps.plainText(f.blocks).ifBlank { null },
        coverUrl = f.covers.firstOrNull(), meetLocation = f.meetLocation,
        meetLat = f.meetLat, meetLng = f.meetLng, startAt = f.startAt,
        capacity = (parseActivityCapacity(f.capacityText) as? CapacityParse.Value)?.n,
        0,
        autoConfirm = f.autoConfirm, status = "RECRUITING",
        feeFen = fen,
        coverUrls = f.covers,
        routeDistanceM = f.routeDistanceM,
        routeOfficial = f.routeFeatured,
    )
    // 预览：收费政策仅在 entryFen > 0 时带上
    val detail = ActivityDetailResponse(
        activity = base, signups = emptyList(),
        route = if (f.routeId != null) RouteSummaryDto(
            id = f.routeId, name = f.routeName ?: "", sportType = f.sport ?: "RUNNING",
            distanceM = f.routeDistanceM ?: 0, difficulty = f.routeDifficulty ?: "EASY",
            0.0, 0.0, null, null, 0, false, null,
            previewPath = f.routePath, featured = f.routeFeatured,
        ) else null,
        refundPolicy = if (fen > 0) f.policy else null,
        introBlocks = f.blocks.ifEmpty { null },
    )
    return buildDetailModel(detail, nowMs, isPreview = true)
}

/** 已付款后的锁条文案 */
fun lockBarText(paidCount: Int?): LockBarText =
    if (paidCount != null && paidCount > 0)
        /**
         * A null or zero count falls back to the single-segment text with the two other parts
         * empty.
         */
        LockBarText("已有 ", "$paidCount 人", "付款" + LOCK_BAR_RULE)
    else LockBarText("已有人付款" + LOCK_BAR_RULE, "", "")
