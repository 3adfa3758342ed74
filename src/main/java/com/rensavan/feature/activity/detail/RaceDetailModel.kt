package com.rensavan.feature.activity.detail

import com.rensavan.feature.activity.paid.IntroBlock
import com.rensavan.feature.activity.paid.RefundPolicy
import com.rensavan.feature.activity.race.RaceFace
import com.rensavan.feature.route.api.dto.RouteSummaryDto
import com.rensavan.feature.activity.api.dto.ActivityDetailResponse
import com.rensavan.feature.activity.list.kmLabel
import com.rensavan.feature.activity.paid.RaceDates
import com.rensavan.feature.activity.paid.RaceMoney
import com.rensavan.feature.activity.paid.RefundBarModel
import com.rensavan.feature.activity.paid.RefundRules
import com.rensavan.feature.activity.ui.activityStatusLabel
import com.rensavan.feature.activity.ui.signupReminderActiveNotice
import com.rensavan.feature.activity.ui.sportCategoryLabel

/** 报名详情屏所需数据。 */
internal data class RaceDetailModel(
    val activityId: String,
    val coverUrls: List<String>,
    val heroTag: String,
    val kick: String,
    val titleMain: String,
    val titleSuffix: String?,
    val leaderUid: String,
    val leaderNickname: String,
    val leaderAvatar: String?,
    val leaderBadge: String?,
    val leaderStats: String?,
    val mine: Triple<String, String, String>?,
    val reminder: String?,
    val dateBig: String,
    val dateUnit: String,
    val dateSub: String,
    val place: String?,
    val hasMap: Boolean,
    val spotsBig: String,
    val spotsUnit: String?,
    val spotsProgress: Float?,
    val routeBig: String?,
    val routeSub: String?,
    val feeFen: Int,
    val raceNo: String,
    val inclusions: List<String>,
    val policy: RefundPolicy?,
    val refundNow: String?,
    val ticks: List<String>,
    val route: RouteSummaryDto?,
    val blocks: List<IntroBlock>?,
    val plainIntro: String?,
    val faces: List<RaceFace>,
    val signupCountText: String,
)

/**
 * The prefix is lazy and the end is anchored, so only a trailing distance is split off. Matching
 * is case-sensitive and allows one optional space and a decimal part: "Trail 21.1 km" gives
 * ("Trail", "21.1KM").
 */
private val TITLE_SUFFIX = Regex("^(.*?)\\s*(\\d+(?:\\.\\d+)?\\s?(?:K|KM|k|km))$")

/** 标题后缀里识别公里数：`2026 环大理月亮湾清晨慢跑 10K` → (前缀, 10KM) */
internal fun titleParts(title: String): Pair<String, String?> {
    val m = TITLE_SUFFIX.find(title.trim())
    if (m != null) {
        return m.groupValues[1] to m.groupValues[2].uppercase().replace(" ", "")
    }
    // With no match the title is returned untrimmed, though matching used the trimmed form.
    return title to null
}

/**
 * Unknown codes are shown as their first 10 characters.
 */
internal fun sportTag(code: String): String = when (code) {
    "RUNNING" -> "RUN"
    "TRAILRUNNING" -> "TRAIL"
    "CYCLING" -> "RIDE"
    "MOUNTAINEERING" -> "CLIMB"
    "HIKING" -> "HIKE"
    else -> code.take(10)
}

/** intro 半结构化文档 → 「本次活动包含」条目（取 h=包含 段落下第一个 ul，≤3 条） */
internal fun feeInclusions(blocks: List<IntroBlock>?): List<String> {
    val blk = blocks ?: emptyList()
    val start = blk.indexOfFirst { it.t == "h" && (it.text ?: "").contains("包含") }
    if (start < 0) return emptyList()
    // This takes the first "ul" anywhere after the heading, even past later headings.
    val ul = blk.drop(start + 1).firstOrNull { it.t == "ul" }
    return (ul?.items ?: emptyList()).map { it.text }.filter { it.isNotBlank() }.take(3)
}

/** 现在取消的退款结论（按时间轴当前档） */
internal fun refundNowText(policy: RefundPolicy, paidFen: Int, startAt: Long, majorChangeUntil: Long?, nowMs: Long): String {
    // Checked before the major-change window, so a started activity never reports a full refund.
    if (nowMs >= startAt) return "活动已开始，不能退款"
    if (majorChangeUntil != null && nowMs < majorChangeUntil) return "时间地点有变，现在取消可全额退"
    val q = RefundRules.quote(policy, paidFen, startAt, nowMs)
    return when (q.pct) {
        100 -> "现在取消可全额退"
        0 -> "现在取消不退款"
        else -> "现在取消可退 ${q.pct}%"
    }
}

/** 时间轴末端刻度：跑步语义用「开跑」，其它用「开始」 */
internal fun endTickLabel(sport: String): String =
    if (sport == "RUNNING" || sport == "TRAILRUNNING") "开跑" else "开始"

/** 号码布编号：补零到三位，无号码显示 --- */
internal fun bibLabel(n: Int?): String = n?.toString()?.padStart(3, '0') ?: "---"

private const val MAX_FACES = 5

/** 已确认参与者头像列表（无则退化为活动自带的 faces） */
internal fun detailFaces(d: com.rensavan.feature.activity.api.dto.ActivityDetailResponse): List<RaceFace> {
    // The activity's own faces are used only when there are no confirmed signups at all.
    val confirmed = d.signups.filter { it.status == "CONFIRMED" }
        .map { RaceFace(seed = "", nickname = it.nickname, avatarUrl = it.avatarUrl) }.take(MAX_FACES)
    return if (confirmed.isNotEmpty()) confirmed
    else d.activity.faces.map { RaceFace(seed = "", nickname = it.nickname, avatarUrl = it.avatarUrl) }.take(MAX_FACES)
}

internal fun dateSubText(status: String, startAt: Long, nowMs: Long): String = when (status) {
    "FINISHED" -> "已结束"
    "CANCELLED" -> "已取消"
    else -> RaceDates.untilStart(startAt, nowMs)
}

internal fun buildDetailModel(
    d: ActivityDetailResponse,
    nowMs: Long,
    isPreview: Boolean = false,
): RaceDetailModel {
    val a = d.activity
    val (rawName, kmLabel) = titleParts(a.title)
    val (day) = RaceDates.dateBlock(a.startAt)
    // Only a paid order counts; an unpaid one is treated like no order.
    val order = d.myOrder?.takeIf { it.paidAt != null }
    val refundPol = d.refundPolicy

    // 号码布：报名已确认且拿到号码才显示（号码 + 两行状态）
    val myNumber = d.myBibNo?.takeIf { d.mySignupStatus == "CONFIRMED" }?.let { num ->
        val line1 = if (order != null) "你已报名 · 已付 ${RaceMoney.yuan(order.amountFen)}" else "你已报名"
        val line2 = if (order != null && refundPol != null) {
            val txt = refundNowText(refundPol, order.amountFen, a.startAt, d.majorChangeUntil, nowMs)
            // This compares against the exact wording returned by refundNowText, so changing that
            // text there silently disables this longer full-refund line.
            if (txt == "现在取消可全额退") "现在取消可全额退，${refundPol.tiers.first().h} 小时内按规则退"
            else txt
        } else "开始前 1 小时会提醒你"
        Triple(bibLabel(num), line1, line2)
    }
    // detailFaces leaves seed empty, so ids are made unique per position, such as "id-0", "id-1".
    val faces = detailFaces(d).mapIndexed { i, f -> f.copy(seed = "${a.id}-$i") }

    // spotsProgress is null when capacity is null or 0, and is clamped when overbooked: 12 of 10 gives
    // 1.0. Refund fields stay empty for free activities.
    return RaceDetailModel(
        activityId = a.id,
        coverUrls = a.coverUrls.ifEmpty { listOfNotNull(a.coverUrl) },
        heroTag = "${sportTag(a.sportCategory)} · ${sportCategoryLabel(a.sportCategory)}",
        kick = listOfNotNull(RaceDates.raceNo(a.startAt), a.meetLocation?.takeIf { it.isNotBlank() }?.take(10), activityStatusLabel(a.status)).joinToString(" · "),
        titleMain = rawName,
        titleSuffix = kmLabel,
        leaderUid = a.leaderUid,
        leaderNickname = d.leader?.nickname ?: a.leaderNickname ?: "发起人",
        leaderAvatar = d.leader?.avatarUrl ?: a.leaderAvatarUrl,
        leaderBadge = when (d.leader?.tier ?: a.leaderTier) {
            "GOLD" -> "金牌领队"
            "CERTIFIED" -> "认证领队"
            else -> null
        },
        leaderStats = d.leader?.takeIf { it.ledCount > 0 }?.let {
            // Truncates to one decimal instead of rounding: a rating of 4.87 gives 48, shown as
            // "4.8".
            val r10 = (it.avgRating * 10).toInt()
            "带队 ${it.ledCount} 场 · ${r10 / 10}.${r10 % 10} 分"
        },
        mine = myNumber,
        // 报名提醒生效提示仅报名后 + 活动未开始时（状态驱动，非截止时间）
        reminder = signupReminderActiveNotice(d.mySignupStatus, a.status),
        dateBig = day,
        dateUnit = RaceDates.weekdayCn(a.startAt) + " " + RaceDates.hm(a.startAt),
        dateSub = dateSubText(a.status, a.startAt, nowMs),
        place = a.meetLocation,
        hasMap = a.meetLat != null && a.meetLng != null,
        spotsBig = a.signupCount.toString(),
        spotsUnit = a.capacity?.let { "/ $it" } ?: "人已报名",
        spotsProgress = (a.capacity?.takeIf { it > 0 }?.let { a.signupCount.toFloat() / it })?.coerceIn(0f, 1f),
        routeBig = d.route?.let { kmLabel(it.distanceM).removeSuffix("KM") },
        routeSub = d.route?.let { "${if (it.featured) "官方路线" else "自建路线"} · ${it.name}" },
        feeFen = a.feeFen,
        raceNo = RaceDates.raceNo(a.startAt),
        inclusions = feeInclusions(d.introBlocks),
        policy = if (a.feeFen > 0) refundPol else null,
        refundNow = refundPol?.let { if (a.feeFen > 0) refundNowText(it, a.feeFen, a.startAt, d.majorChangeUntil, nowMs) else null },
        ticks = refundPol?.let { RefundBarModel.ticks(it, endTickLabel(a.sportCategory), prefixFirst = true) } ?: emptyList(),
        route = d.route,
        blocks = d.introBlocks,
        plainIntro = if (d.introBlocks.isNullOrEmpty()) a.intro else null,
        faces = faces,
        signupCountText = "${a.signupCount} 人已报名 →",
    )
}
