/*
 * Pure list functions behind the price-rule editor, each returning a new band list rather than
 * mutating its input. addBand, removeBand, updateBand and applyBandEdit edit bands by their local
 * id. courtsWithoutCoverage and predictedGeneration both expand bands into per-court hour sets,
 * where a court's hours are its universal-band hours plus its own court bands' hours.
 * validateRules checks hour and price ranges, then overlaps within each day kind and owner.
 */
package com.rensavan.feature.venue.operate.pricing

import java.time.DayOfWeek
import kotlin.uuid.Uuid
import kotlinx.datetime.Clock
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.plus
import kotlinx.datetime.toLocalDateTime

/**
 * A new band always gets a fresh random id and starts at the defaults startHour 8, endHour 10 and
 * priceFen 5000.
 */
fun addBand(bands: List<RuleBand>, dayKind: String, courtId: String? = null): List<RuleBand> =
    bands + RuleBand(Uuid.random().toString(), dayKind, 8, 10, 5000, courtId)

/**
 * An unknown id leaves the list unchanged. Only the band with that local id is dropped.
 */
fun removeBand(bands: List<RuleBand>, id: String): List<RuleBand> = bands.filterNot { it.id == id }

/**
 * A null argument keeps that field's current value. No range checks are done here, so out-of-range
 * hours pass through until validateRules runs.
 */
fun updateBand(
    bands: List<RuleBand>,
    id: String,
    startHour: Int?,
    endHour: Int?,
    priceFen: Int?,
): List<RuleBand> = bands.map { band ->
    if (band.id == id) band.copy(
        startHour = startHour ?: band.startHour,
        endHour = endHour ?: band.endHour,
        priceFen = priceFen ?: band.priceFen,
    ) else band
}

/**
 * 对整条编辑一起修改并落定目标场次：一次性应用时段/价格/落定场次。
 *
 * [courtIds] 为空 => 通用规则带（courtId = null）；非空 => 给 [courtIds] 中每个场次各生成一条时段/价格相同的专属规则带。
 */
fun applyBandEdit(
    bands: List<RuleBand>,
    id: String,
    startHour: Int?,
    endHour: Int?,
    priceFen: Int?,
    courtIds: List<String>,
): List<RuleBand> {
    // An unknown id returns the input list as is, so a stale edit becomes a no-op.
    val source = bands.firstOrNull { it.id == id } ?: return bands
    val edited = source.copy(
        startHour = startHour ?: source.startHour,
        endHour = endHour ?: source.endHour,
        priceFen = priceFen ?: source.priceFen,
    )
    // Duplicate court ids are removed first. For example, [A, A, B] becomes [A, B]: the edited
    // band keeps its id on A, and a copy with a new id goes to B.
    val replacements = courtIds.distinct().let { ids ->
        if (ids.isEmpty()) listOf(edited.copy(courtId = null))
        else ids.mapIndexed { index, id ->
            // 第一个场次复用原 id 就地落定；其余为新专属场次生成新 id（"拆"出来）
            if (index == 0) edited.copy(courtId = id)
            else edited.copy(id = Uuid.random().toString(), courtId = id)
        }
    }
    // Replacements are spliced in at the source band's position, so the order of the other bands
    // is kept.
    return bands.flatMap { if (it.id == id) replacements else listOf(it) }
}

/**
 * 找出「有规则带、但某天型下完全没锁到价格」的场次。
 *
 * 与 [predictedGeneration] 共用同一份覆盖判定：某 (场次, 天型) 被「通用带」或「该场次专属带」任一有覆盖即算已锁到；
 * 通用带对所有场次一律生效，故只要通用带覆盖 >=1 小时，所有场次在该天型下都已锁到，无缺口——单独一条通用规则不会
 * 触发告警。某天型没有通用带时，未被专属带覆盖的场次就会在那个天型缺口。
 * 只检查 [bands] 中出现过的天型；返回有缺口的场次及其缺口天型（有序：工作日在前）。
 */
fun courtsWithoutCoverage(bands: List<RuleBand>, courtIds: List<String>): List<CourtCoverageGap> {
    // Without bands there are no day kinds to check, so an empty band list reports no gaps even
    // when courts exist.
    if (bands.isEmpty() || courtIds.isEmpty()) return emptyList()
    // The map is keyed by court, and its insertion-ordered sets collect each court's uncovered day
    // kinds.
    val gaps = LinkedHashMap<String, MutableSet<String>>()
    for ((dayKind, kindBands) in bands.groupBy { it.dayKind }) {
        // 通用带覆盖的小时集：对所有场次一律生效
        val universalHours = hoursOf(kindBands.filter { it.courtId == null })
        // 各场次专属带覆盖的小时集
        val byCourt = kindBands.filter { it.courtId != null }
            .groupBy { it.courtId!! }
            .mapValues { hoursOf(it.value) }
        for (courtId in courtIds) {
            // Example: WEEKEND has only a court-A band from 9 to 11, and courts are [A, B]. A
            // covers {9, 10}, B covers nothing, so B gets the gap WEEKEND.
            val covered = universalHours + byCourt[courtId].orEmpty()
            if (covered.isEmpty()) gaps.getOrPut(courtId) { LinkedHashSet() }.add(dayKind)
        }
    }
    // The result follows the order of courtIds, not the order in which gaps were found.
    return courtIds.mapNotNull { id -> gaps[id]?.let { CourtCoverageGap(id, orderDayKinds(it)) } }
}

/** 把缺口天型集合按「工作日在前、周末在后」排序，便于提示文案稳定。 */
private fun orderDayKinds(kinds: Set<String>): Set<String> = LinkedHashSet<String>().apply {
    // WEEKDAY and WEEKEND are added first so they lead. The later addAll skips them as duplicates
    // and appends only other kinds.
    if (kinds.contains(VenueDayKind.WEEKDAY)) add(VenueDayKind.WEEKDAY)
    if (kinds.contains(VenueDayKind.WEEKEND)) add(VenueDayKind.WEEKEND)
    // 兜底：保留集合中任何非预期的天型
    addAll(kinds)
}

/** 小时集由一列带展开：[start, end) 内每个整点占一个小时槽。 */
private fun hoursOf(bands: List<RuleBand>): Set<Int> =
    bands.flatMapTo(LinkedHashSet()) { band -> (band.startHour until band.endHour).toList() }

/** 从 [today] 起向后取 [gridDays] 天，按实际星期几切分工作日/周末天数。 */
private fun countDays(today: LocalDate, gridDays: Int): DayCounts {
    var weekday = 0
    var weekend = 0
    // Offset 0 is today itself. Example: a Friday start with gridDays 3 gives Fri, Sat, Sun, so
    // the counts are weekday 1 and weekend 2.
    repeat(gridDays) { offset ->
        when (today.plus(offset, DateTimeUnit.DAY).dayOfWeek) {
            DayOfWeek.SATURDAY, DayOfWeek.SUNDAY -> weekend++
            else -> weekday++
        }
    }
    return DayCounts(weekday, weekend)
}

/**
 * 某天型下，一列带为所有场次覆盖的「场次 x 小时」槽数乘以命中天数 [days]。
 *
 * 通用带（courtId=null）对所有场次生效——它有几个小时就是几个槽；场次专属带只对自己生效。
 * 同一场次的小时取「通用带小时 ∪ 该场次专属带小时」的并集（同小时重叠不做重复计数）。
 * 这里只计生成覆盖，不做错误校验——校验由 [validateRules] 负责。
 */
private fun generatedForKind(bands: List<RuleBand>, courtIds: List<String>, days: Int): Int {
    // This function does not filter on dayKind; the caller must pass bands already split by day
    // kind.
    if (days == 0 || bands.isEmpty()) return 0
    val universalHours = hoursOf(bands.filter { it.courtId == null })
    val byCourt = bands.filter { it.courtId != null }
        .groupBy { it.courtId!! }
        .mapValues { hoursOf(it.value) }
    // Example: universal {8, 9}, court A's own {9, 10, 11}, courts [A, B], days 10. A counts 4×10
    // = 40 and B counts 2×10 = 20, for 60 in total.
    return courtIds.sumOf { courtId ->
        val perCourtHours = universalHours + byCourt[courtId].orEmpty()
        perCourtHours.size * days
    }
}

/**
 * 规则编辑页「预计生成」：计算一列工作日/周末时段带（含场次专属带）落定后、未来 [gridDays] 天
 * 总共会生成多少个按场次的价格开关格。
 *
 * “预计生成”= 这一列带覆盖的「(场次, 小时)」槽数 x 其命中的天数（周一至周五按工作日，周六、周日按周末）。
 */
fun predictedGeneration(
    weekdayBands: List<RuleBand>,
    weekendBands: List<RuleBand>,
    courtIds: List<String>,
    gridDays: Int = 14,
): Int = predictedGeneration(
    weekdayBands = weekdayBands,
    weekendBands = weekendBands,
    courtIds = courtIds,
    today = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault()).date,
    gridDays = gridDays,
)

/** [predictedGeneration] 的变体：由调用方传入「今天」。 */
fun predictedGeneration(
    weekdayBands: List<RuleBand>,
    weekendBands: List<RuleBand>,
    courtIds: List<String>,
    today: LocalDate,
    gridDays: Int = 14,
): Int {
    // With no courts, even universal bands produce nothing.
    if (courtIds.isEmpty()) return 0
    // Weekday and weekend counts come from real calendar days starting at today, so the result
    // depends on which weekday today falls on.
    val counts = countDays(today, gridDays)
    return generatedForKind(weekdayBands, courtIds, counts.weekday) +
        generatedForKind(weekendBands, courtIds, counts.weekend)
}

/**
 * 天型的中文标签。
 *
 * [dayKind] 即 [RuleBand.dayKind]（见 [VenueDayKind]）；未知值原样返回。
 */
fun dayKindLabel(dayKind: String): String = when (dayKind) {
    // The label is taken from VenueDayKind.WEEKDAY.
    VenueDayKind.WEEKDAY -> "工作日"
    VenueDayKind.WEEKEND -> "周末"
    else -> dayKind
}

/**
 * Messages use 1-based positions in the bands list. The overlap pass runs only when every band
 * passed the basic checks.
 */
fun validateRules(bands: List<RuleBand>): List<String> {
    val errors = mutableListOf<String>()
    // 逐条基础校验：只校验小时/价格合法
    bands.forEachIndexed { index, band ->
        val position = index + 1
        if (band.startHour !in 0..23) errors.add("第${position}条规则的开始小时必须在0-23之间")
        if (band.endHour !in 1..24) errors.add("第${position}条规则的结束小时必须在1-24之间")
        // The range guards keep an out-of-range hour from also producing an ordering error.
        if (band.startHour >= band.endHour && band.startHour in 0..23 && band.endHour in 1..24) {
            errors.add("第${position}条规则的开始时间必须早于结束时间")
        }
        // Zero is rejected as well as negative prices.
        if (band.priceFen <= 0) errors.add("第${position}条规则的价格必须大于0")
    }
    // Returning here keeps the overlap pass from working on out-of-range hours.
    if (errors.isNotEmpty()) return errors
    // 同一天型、同一归属（通用或同一场次）内的时段不得重叠：
    // 按 (dayKind, courtId) 分组，组内按起始小时排序后逐对比较相邻时段
    bands.groupBy { it.dayKind to it.courtId }.forEach { (key, group) ->
        val (dayKind, _) = key
        // Universal and court bands fall into different groups, so a court band may share hours
        // with a universal band.
        if (group.size < 2) return@forEach
        val sorted = group.sortedBy { it.startHour }
        for (i in 1 until sorted.size) {
            val prev = sorted[i - 1]
            val next = sorted[i]
            // Only neighbours after sorting by start are compared. Touching bands such as 8-10 and
            // 10-12 do not conflict.
            if (prev.endHour > next.startHour) {
                errors.add("${dayKindLabel(dayKind)}的时段重叠：${prev.startHour}:00-${prev.endHour}:00 与 ${next.startHour}:00-${next.endHour}:00 冲突")
            }
        }
    }
    // An empty list means the bands may be saved.
    return errors
}
