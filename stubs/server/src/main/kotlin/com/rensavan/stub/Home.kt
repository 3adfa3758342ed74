// The app's backend replacement for tests and local runs: the home screen — the entry cards, the
// banner carousel (filtered by platform, city, the targets the client handles and each banner's
// time window) with its impression/click counts, promo pages (operator content, small data sets;
// images under SB_STUB_CDN_URL) and the user's workout summary for the current week.
package com.rensavan.stub

import io.ktor.http.HttpStatusCode
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.ZoneId
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

/** HomeCardRemote, HomeCardsResponse. */
@Serializable
class HomeCard(
    val cardId: String, val sortOrder: Int, val tone: String, val title: String, val subtitle: String, val enabled: Boolean,
    val comingSoon: Boolean, val expectedOnlineAt: Long? = null,
)
@Serializable class HomeCards(val cards: List<HomeCard>)

/** BannerTargetDto, HomeBannerDto, HomeBannerListDto; the transient fields choose who sees a banner. */
@Serializable
class BannerTarget(val type: String, val id: String? = null, val url: String? = null, val openMode: String? = null, val key: String? = null)
@Serializable
class Banner(
    val id: String, val imageUrl: String, val overlayTitle: String?, val overlaySubtitle: String?, val adLabel: Boolean,
    val target: BannerTarget,
    @Transient val city: String? = null, @Transient val from: Long? = null, @Transient val until: Long? = null,
    @Transient val platforms: Set<String> = setOf("ANDROID", "IOS", "HARMONY"),
)
@Serializable class Banners(val items: List<Banner>, val autoplayMs: Long)

/** BannerEventDto, BannerEventsBody. */
@Serializable class BannerEvent(val bannerId: String? = null, val kind: String? = null, val count: Int = 0)
@Serializable class BannerEventsBody(val platform: String? = null, val events: List<BannerEvent> = emptyList())

/** PromoPageDto (content is PlatformActivityContentDto or AdContentDto by template). */
@Serializable
class PromoPage(val id: String, val template: String, val title: String, val content: JsonObject, @Transient val until: Long? = null)

/** WorkoutSummaryDto (weekStart as yyyy-MM-dd, the Monday of the week). */
@Serializable class WorkoutSummary(val weekStart: String, val count: Int, val distanceM: Long)

/** One sport session of a user: when it started and how far it went. */
class Workout(val startedAt: Long, val distanceM: Int?)

object Home {
    /** The day boundaries of "this week" and "today". */
    val zone: ZoneId = ZoneId.of(setting("SB_STUB_TIME_ZONE", "Asia/Shanghai"))
    private val cdn = setting("SB_STUB_CDN_URL", "https://cdn.example").trimEnd('/')

    val cards = listOf(
        HomeCard("buddy", 1, "Primary", "找搭子", "1:1 智能匹配", true, false),
        HomeCard("team", 2, "Secondary", "组队活动", "多人一起玩", true, false),
        HomeCard("venue", 3, "CoolTint", "找场地", "运动场地", true, false),
        HomeCard("coach", 4, "WarmTint", "找教练", "私教预约", true, false),
    )

    val banners = listOf(
        Banner("safetyweek", "$cdn/banners/safety-week.jpg", "安全出行周", "见面前读一读安全须知", false, BannerTarget("PROMO_PAGE", "safetyweek")),
        Banner("guide", "$cdn/banners/guide.jpg", "新手指南", "第一次约运动看这里", false, BannerTarget("LINK", url = "$cdn/pages/guide.html", openMode = "IN_APP")),
        Banner("featuredroutes", "$cdn/banners/featured-routes.jpg", "精选路线", "周末去哪儿跑", false, BannerTarget("FEATURE", key = "ROUTE_FEATURED")),
        Banner("nanjingvenues", "$cdn/banners/nanjing-venues.jpg", "南京场馆", "附近的运动场地", false, BannerTarget("FEATURE", key = "VENUE_LIST"), city = "南京"),
        Banner("support", "$cdn/banners/support.jpg", "有问题找客服", null, false, BannerTarget("FEATURE", key = "SUPPORT_CHAT")),
    )

    /** Banner id → kind → count. */
    val bannerCounts = ConcurrentHashMap<String, ConcurrentHashMap<String, AtomicLong>>()

    val promoPages = listOf(
        PromoPage(
            "safetyweek", "PLATFORM_ACTIVITY", "安全出行周",
            json.parseToJsonElement(
                """{"heroImageUrl":"$cdn/promo/safety-week.jpg","highlight":"和搭子见面前，先做好这几件事",
                "rules":["首次见面选在人多的公共场所","出发前把行程告诉紧急联系人","全程不转账、不借钱"],
                "steps":["在安全中心添加紧急联系人","见面前看一遍安全须知视频","遇到危险一键 SOS"],
                "buttons":[{"text":"联系客服","target":{"type":"FEATURE","key":"SUPPORT_CHAT"}}]}""",
            ).jsonObject,
        ),
    ).associateBy { it.id }

    /** User id → the user's sport sessions; the records routes add to it. */
    val workouts = ConcurrentHashMap<String, MutableList<Workout>>()
}

private fun live(from: Long?, until: Long?, t: Long) = (from == null || from <= t) && (until == null || t < until)

fun Route.homeRoutes() {
    get("config/home-cards") { call.ok(HomeCards(Home.cards)) }
    get("home/banners") {
        val platform = call.query("platform")?.uppercase() ?: throw invalid("缺少 platform", "platform")
        val city = call.query("city")
        val targets = call.query("targets")?.split(',')?.map { it.trim() }?.toSet()
        val t = now()
        val items = Home.banners.filter { b ->
            platform in b.platforms && (b.city == null || b.city == city) && live(b.from, b.until, t) &&
                (targets == null || b.target.type in targets && (b.target.type != "FEATURE" || "FEATURE:${b.target.key}" in targets))
        }
        call.ok(Banners(items, 4000))
    }
    post("home/banner-events") {
        val b = call.body<BannerEventsBody>()
        if (b.platform.isNullOrBlank()) throw invalid("缺少 platform", "platform")
        if (b.events.size > 50) throw invalid("每次最多 50 条事件", "events")
        b.events.forEach {
            if (Home.banners.none { x -> x.id == it.bannerId }) throw invalid("未知的横幅: ${it.bannerId}", "bannerId")
            if (it.kind != "IMPRESSION" && it.kind != "CLICK") throw invalid("未知事件: ${it.kind}", "kind")
            if (it.count !in 1..20) throw invalid("count 需为 1–20", "count")
        }
        b.events.forEach {
            Home.bannerCounts.computeIfAbsent(it.bannerId!!) { ConcurrentHashMap() }
                .computeIfAbsent(it.kind!!) { AtomicLong() }.addAndGet(it.count.toLong())
        }
        call.okEmpty()
    }
    get("promo-pages/{id}") {
        val page = Home.promoPages[call.parameters["id"]]?.takeIf { live(null, it.until, now()) }
            ?: throw ApiError(HttpStatusCode.NotFound, "PROMO_PAGE_NOT_FOUND", "页面不存在或已下线")
        call.ok(page)
    }
    get("me/workouts/summary") {
        val user = call.user()
        val monday = LocalDate.now(Home.zone).with(DayOfWeek.MONDAY)
        val from = monday.atStartOfDay(Home.zone).toInstant().toEpochMilli()
        val week = Home.workouts[user.id].orEmpty().toList().filter { it.startedAt >= from }
        call.ok(WorkoutSummary(monday.toString(), week.size, week.sumOf { (it.distanceM ?: 0).toLong() }))
    }
}

/** Local midnight of today, in epoch millis. */
fun startOfToday(): Long = LocalDate.now(Home.zone).atStartOfDay(Home.zone).toInstant().toEpochMilli()

