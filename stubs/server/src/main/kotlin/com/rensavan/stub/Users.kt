// The app's backend replacement for tests and local runs: users and the signed-in user's own
// account — users/me, first-time profile setup, basic profile edits, push device tokens, and the
// universities list (seed data) the student choice picks from.
package com.rensavan.stub

import io.ktor.http.HttpStatusCode
import io.ktor.server.routing.Route
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.patch
import io.ktor.server.routing.put
import kotlinx.serialization.Serializable
import java.util.concurrent.ConcurrentHashMap

class User(val id: String, val phone: String, val inviteCode: String) {
    val createdAt = now()
    var lastLoginAt = createdAt
    var nickname: String? = null
    var gender: String? = null
    var city: String? = null
    var avatarUrl: String? = null
    var coverUrl: String? = null
    /** L0 until the first profile setup, L1 after it; identity checks raise it to L2. */
    var verifyLevel = "L0"
    var status = "ACTIVE"
    var isStudent = false
    var universityId: String? = null
    var universityName: String? = null
    var referredBy: String? = null

    fun view() = MeView(
        id, nickname, avatarUrl, gender, city, verifyLevel, phone.take(3) + "****" + phone.takeLast(4), status,
        createdAt, lastLoginAt, isStudent, universityId, universityName, coverUrl,
    )
}

/** users/me as both ProfileDto (auth) and SelfProfileDto (profile) read it: the union of their fields. */
@Serializable
class MeView(
    val id: String, val nickname: String?, val avatarUrl: String?, val gender: String?, val city: String?,
    val verifyLevel: String, val phoneMasked: String, val status: String, val createdAt: Long, val lastLoginAt: Long,
    val isStudent: Boolean, val universityId: String?, val universityName: String?, val coverUrl: String?,
)

object Users {
    private const val INVITE_ALPHABET = "23456789ABCDEFGHJKMNPQRSTUVWXYZ"
    val byId = ConcurrentHashMap<String, User>()

    fun byInviteCode(code: String): User? = byId.values.firstOrNull { it.inviteCode == code }

    /** The phone's user, created on its first sign-in; the flag tells whether it was created now. */
    fun signIn(phone: String): Pair<User, Boolean> = synchronized(this) {
        byId.values.firstOrNull { it.phone == phone }?.let { it.lastLoginAt = now(); return it to false }
        var code: String
        do code = String(CharArray(6) { INVITE_ALPHABET[random.nextInt(INVITE_ALPHABET.length)] }) while (byInviteCode(code) != null)
        val user = User(Ids.next("u"), phone, code)
        byId[user.id] = user
        user to true
    }

    fun delete(user: User) {
        byId.remove(user.id)
        Sessions.closeAll(user.id)
        devices.values.removeIf { it.userId == user.id }
    }

    class Device(val userId: String, val provider: String, val token: String, val platform: String)
    val devices = ConcurrentHashMap<String, Device>()
}

@Serializable class University(val id: String, val name: String, val city: String?, val level: String?)

/** Seed data: a few universities by city (the app's cities are Chinese names). */
val universities = listOf(
    University("univ-pku", "北京大学", "北京", "985"), University("univ-thu", "清华大学", "北京", "985"),
    University("univ-ruc", "中国人民大学", "北京", "985"), University("univ-bnu", "北京师范大学", "北京", "985"),
    University("univ-fdu", "复旦大学", "上海", "985"), University("univ-sjtu", "上海交通大学", "上海", "985"),
    University("univ-tongji", "同济大学", "上海", "985"), University("univ-nju", "南京大学", "南京", "985"),
    University("univ-seu", "东南大学", "南京", "985"), University("univ-njnu", "南京师范大学", "南京", "211"),
    University("univ-zju", "浙江大学", "杭州", "985"), University("univ-whu", "武汉大学", "武汉", "985"),
    University("univ-hust", "华中科技大学", "武汉", "985"), University("univ-sysu", "中山大学", "广州", "985"),
    University("univ-scu", "四川大学", "成都", "985"), University("univ-szu", "深圳大学", "深圳", null),
)

/** ProfilePatchRequest (first-time setup) and ProfileEditRequest (basic edit); absent means unchanged. */
@Serializable
class ProfileBody(
    val nickname: String? = null, val gender: String? = null, val city: String? = null, val coverUrl: String? = null,
    val isStudent: Boolean? = null, val universityId: String? = null, val universityNameCustom: String? = null,
)

@Serializable class DeviceTokenBody(val deviceId: String? = null, val provider: String? = null, val token: String? = null, val platform: String = "android")

private fun checkNickname(raw: String?): String =
    raw?.trim()?.takeIf { it.length in 2..16 } ?: throw invalid("昵称需为 2–16 个字", "nickname", "AUTH_NICKNAME_INVALID")

private fun checkCity(raw: String?): String =
    raw?.trim()?.takeIf { it.isNotEmpty() } ?: throw invalid("请选择城市", "city", "AUTH_PROFILE_INVALID")

/** Student choice: a listed university by id, or a custom name of 2–40 characters; not a student clears both. */
private fun User.applyStudent(b: ProfileBody) {
    val student = b.isStudent ?: (if (b.universityId != null || b.universityNameCustom != null) true else return)
    if (!student) {
        isStudent = false; universityId = null; universityName = null
        return
    }
    val custom = b.universityNameCustom?.replace(Regex("\\s+"), " ")?.trim()
    when {
        b.universityId != null -> {
            val u = universities.firstOrNull { it.id == b.universityId }
                ?: throw invalid("学校不存在", "universityId", "AUTH_PROFILE_INVALID")
            universityId = u.id; universityName = u.name
        }
        custom != null && custom.codePointCount(0, custom.length) in 2..40 -> { universityId = null; universityName = custom }
        custom != null -> throw invalid("学校名称需为 2–40 个字", "universityNameCustom", "AUTH_PROFILE_INVALID")
        else -> throw invalid("请选择学校", "universityId", "AUTH_PROFILE_INVALID")
    }
    isStudent = true
}

fun Route.userRoutes() {
    get("users/me") { call.ok(call.user().view()) }
    delete("users/me") {
        Users.delete(call.user())
        call.okEmpty()
    }
    patch("users/me/profile") {
        val user = call.user()
        val b = call.body<ProfileBody>()
        val nickname = checkNickname(b.nickname)
        val gender = b.gender?.takeIf { it == "MALE" || it == "FEMALE" }
            ?: throw invalid("请选择性别", "gender", "AUTH_PROFILE_INVALID")
        val city = checkCity(b.city)
        synchronized(user) {
            if (user.gender != null && user.gender != gender) {
                throw ApiError(HttpStatusCode.Conflict, "AUTH_GENDER_LOCKED", "性别设置后不可修改", "gender")
            }
            user.applyStudent(b)
            user.nickname = nickname; user.gender = gender; user.city = city
            if (user.verifyLevel == "L0") user.verifyLevel = "L1"
        }
        call.ok(user.view())
    }
    patch("users/me/profile/basic") {
        val user = call.user()
        val b = call.body<ProfileBody>()
        val nickname = b.nickname?.let(::checkNickname)
        val city = b.city?.let(::checkCity)
        synchronized(user) {
            user.applyStudent(b)
            nickname?.let { user.nickname = it }
            city?.let { user.city = it }
            b.coverUrl?.let { user.coverUrl = it.ifBlank { null } }
        }
        call.ok(user.view())
    }
    put("devices/tokens") {
        val user = call.user()
        val b = call.body<DeviceTokenBody>()
        val deviceId = b.deviceId?.takeIf { it.isNotBlank() } ?: throw invalid("缺少 deviceId", "deviceId")
        val token = b.token?.takeIf { it.isNotBlank() } ?: throw invalid("缺少推送 token", "token")
        Users.devices[deviceId] = Users.Device(user.id, b.provider ?: "aliyun", token, b.platform)
        call.okEmpty()
    }
    delete("devices/tokens/{deviceId}") {
        val user = call.user()
        val deviceId = call.parameters["deviceId"]!!
        Users.devices[deviceId]?.takeIf { it.userId == user.id }?.let { Users.devices.remove(deviceId, it) }
        call.okEmpty()
    }
    get("universities") {
        val city = call.query("city")
        val q = call.query("q")?.trim()
        call.ok(universities.filter { (city == null || it.city == city) && (q == null || it.name.contains(q, ignoreCase = true)) })
    }
}
