// The app's backend replacement for tests and local runs: profiles — the signed-in user's avatar
// and, for guests (bare JSON), another user's public profile (Match.kt serves users/{id}/profile).
package com.rensavan.stub

import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.put
import kotlinx.serialization.Serializable

/** AvatarUpdateRequest. */
@Serializable class AvatarBody(val avatarUrl: String? = null)

fun Route.profileRoutes() {
    put("users/me/avatar") {
        val user = call.user()
        user.avatarUrl = call.body<AvatarBody>().avatarUrl?.trim()?.takeIf { it.isNotEmpty() } ?: throw invalid("请上传头像", "avatarUrl")
        call.ok(user.view())
    }
    get("guest/users/{uid}/profile") {
        call.guestReader()
        val u = Users.byId[call.parameters["uid"]] ?: throw notFound("用户不存在")
        call.respond(PublicProfile(
            u.id, u.nickname, u.avatarUrl, u.gender, u.city, u.verifyLevel, sportPreferences[u.id].orEmpty(), u.lastLoginAt, u.coverUrl,
            u.isStudent, u.universityName,
        ))
    }
}
