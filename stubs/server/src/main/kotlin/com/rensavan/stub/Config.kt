// The app's backend replacement for tests and local runs: client settings — GET config, the login
// video, the upgrade check (against a configured latest version) and its events, and the user's
// theme preference with the list of themes.
package com.rensavan.stub

import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.put
import kotlinx.serialization.Serializable
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** ClientConfigDto. */
@Serializable class ClientConfig(val inviteRequireL2Initiate: Boolean, val amapKey: String)

/** LoginVideoConfig. */
@Serializable class LoginVideo(val enabled: Boolean, val url: String, val opacity: Int)

/** UpgradeCheckResponse / UpgradeDirectiveDto. */
@Serializable
class UpgradeDirective(
    val strategyId: String, val mode: String, val installMode: String, val targetVersionCode: Int,
    val targetVersionName: String, val title: String, val body: String, val downloadUrl: String,
    val fileSize: Long?, val fileMd5: String?, val remindIntervalHours: Int,
)
@Serializable class UpgradeCheck(val upgrade: UpgradeDirective?)
@Serializable class UpgradeEventBody(val strategyId: String? = null, val event: String? = null, val fromVersionCode: Int = 0)

/** ThemePrefResponse, UpdateThemePrefRequest, ThemeItemDto, ThemeListResponse. */
@Serializable class ThemePref(val themeStyle: String, val hideCompetitiveData: Boolean, val updatedAt: Long)
@Serializable class ThemePrefBody(val themeStyle: String? = null, val hideCompetitiveData: Boolean = false)
@Serializable class ThemeItem(val style: String, val cdnUrl: String?, val version: String, val label: String)
@Serializable class ThemeList(val currentThemeStyle: String, val themes: List<ThemeItem>)

object AppSettings {
    val inviteRequireL2 = setting("SB_STUB_INVITE_REQUIRE_L2", "true").toBoolean()
    val amapKey = setting("SB_STUB_AMAP_KEY", "")
    val loginVideoUrl = setting("SB_STUB_LOGIN_VIDEO_URL", "")
    /** The latest app build; 0 / blank means none is published, so every version is current. */
    val latestCode = setting("SB_STUB_LATEST_VERSION_CODE", "0").toInt()
    val latestName = setting("SB_STUB_LATEST_VERSION_NAME", "")
    /** Builds below this one must upgrade (FORCED); others are offered it (OPTIONAL). */
    val minCode = setting("SB_STUB_MIN_VERSION_CODE", "0").toInt()
    val downloadUrl = setting("SB_STUB_UPGRADE_URL", "")
}

/** Theme seed data: the styles the app knows (ClientThemeStyle), CUSTOM not being offered. */
val themes = listOf(ThemeItem("DEFAULT", null, "1", "默认"), ThemeItem("FEMALE_FRIENDLY", null, "1", "女性友好"), ThemeItem("MINIMAL", null, "1", "极简"))

val themePrefs = ConcurrentHashMap<String, ThemePref>()
val upgradeEvents = CopyOnWriteArrayList<Pair<String, UpgradeEventBody>>()

/** Dotted versions compared number by number: "1.10.0" is newer than "1.9.3". */
fun compareVersions(a: String, b: String): Int {
    val x = a.split('.', '-').map { it.toIntOrNull() ?: 0 }
    val y = b.split('.', '-').map { it.toIntOrNull() ?: 0 }
    for (i in 0 until maxOf(x.size, y.size)) {
        val c = x.getOrElse(i) { 0 }.compareTo(y.getOrElse(i) { 0 })
        if (c != 0) return c
    }
    return 0
}

fun Route.configRoutes() {
    get("config") {
        call.query("os")?.let { if (it.lowercase() !in setOf("android", "ios", "harmony")) throw invalid("未知的 os: $it", "os") }
        call.ok(ClientConfig(AppSettings.inviteRequireL2, AppSettings.amapKey))
    }
    get("config/login-video") {
        call.ok(LoginVideo(AppSettings.loginVideoUrl.isNotEmpty(), AppSettings.loginVideoUrl, 40))
    }
    get("app/upgrade-check") {
        val s = AppSettings
        val code = call.query("versionCode")?.toIntOrNull() ?: throw invalid("缺少 versionCode", "versionCode")
        val name = call.query("versionName") ?: ""
        val older = when {
            s.latestCode > 0 && code > 0 -> code < s.latestCode
            s.latestName.isNotEmpty() && name.isNotEmpty() -> compareVersions(name, s.latestName) < 0
            else -> false
        }
        val upgrade = if (!older) null else UpgradeDirective(
            strategyId = "upgrade-${call.query("platform") ?: "android"}-${s.latestCode}-${s.latestName}",
            mode = if (code in 1 until s.minCode) "FORCED" else "OPTIONAL",
            installMode = "BROWSER", targetVersionCode = s.latestCode, targetVersionName = s.latestName,
            title = "发现新版本 ${s.latestName}", body = "当前版本 $name，新版本 ${s.latestName} 已发布。",
            downloadUrl = s.downloadUrl, fileSize = null, fileMd5 = null, remindIntervalHours = 24,
        )
        call.ok(UpgradeCheck(upgrade))
    }
    post("app/upgrade-events") {
        val b = call.body<UpgradeEventBody>()
        if (b.strategyId.isNullOrBlank()) throw invalid("缺少 strategyId", "strategyId")
        if (b.event !in setOf("SHOWN", "CLICKED", "LATER")) throw invalid("未知事件: ${b.event}", "event")
        upgradeEvents += (call.bearer()?.let { runCatching { userOfToken(it).id }.getOrNull() } ?: "anonymous") to b
        call.okEmpty()
    }
    get("profile/theme") {
        val user = call.user()
        call.ok(themePrefs[user.id] ?: ThemePref("DEFAULT", false, user.createdAt))
    }
    put("profile/theme") {
        val user = call.user()
        val b = call.body<ThemePrefBody>()
        if (themes.none { it.style == b.themeStyle }) throw invalid("不支持的主题: ${b.themeStyle}", "themeStyle")
        val pref = ThemePref(b.themeStyle!!, b.hideCompetitiveData, now())
        themePrefs[user.id] = pref
        call.ok(pref)
    }
    get("themes") {
        val user = call.user()
        call.ok(ThemeList(themePrefs[user.id]?.themeStyle ?: "DEFAULT", themes))
    }
}
