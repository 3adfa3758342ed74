// The app's backend replacement for tests and local runs: blocks and reports — the users a user
// has blocked (paged, newest first; a block stops 1:1 messages both ways and hides each user from
// the other's square and search) and reports of users, kept for review.
package com.rensavan.stub

import io.ktor.server.routing.Route
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** BlockRequest, BlockDto, BlockItemDto, BlockListResponse, ReportRequest, ReportDto. */
@Serializable class BlockBody(val toUserId: String? = null, val reason: String? = "MANUAL")
@Serializable class Block(val id: String, val toUserId: String, val createdAt: Long)
@Serializable class BlockItem(val userId: String, val nickname: String?, val avatarUrl: String?, val blockedAt: Long)
@Serializable class BlockList(val blocks: List<BlockItem>, val hasMore: Boolean)
@Serializable class ReportBody(val reportedUserId: String? = null, val category: String? = null, val detail: String? = null)
@Serializable
class Report(
    val id: String, val reportedUserId: String, val category: String, val status: String, val createdAt: Long,
    @Transient val reporterId: String = "", @Transient val detail: String? = null,
)

object Blocks {
    private val CATEGORIES = setOf("SPAM", "HARASSMENT", "FAKE_PROFILE", "INAPPROPRIATE_CONTENT", "OTHER")

    /** User id → the user's blocks by blocked user id. */
    val byUser = ConcurrentHashMap<String, ConcurrentHashMap<String, Block>>()
    val reports = CopyOnWriteArrayList<Report>()

    /** Whether either user has blocked the other. */
    fun either(a: String, b: String) = byUser[a]?.containsKey(b) == true || byUser[b]?.containsKey(a) == true

    fun checkCategory(raw: String?): String = raw?.takeIf { it in CATEGORIES } ?: throw invalid("请选择举报类型", "category")
}

private fun otherUser(me: User, id: String?, field: String): User {
    val other = id?.let { Users.byId[it] } ?: throw notFound("用户不存在")
    if (other.id == me.id) throw invalid("不能对自己操作", field)
    return other
}

fun Route.blockRoutes() {
    get("blocks") {
        val user = call.user()
        val all = Blocks.byUser[user.id]?.values.orEmpty().sortedByDescending { it.id }.map {
            val u = Users.byId[it.toUserId]
            BlockItem(it.toUserId, u?.nickname, u?.avatarUrl, it.createdAt)
        }
        val (items, more) = all.page(call)
        call.ok(BlockList(items, more))
    }
    post("blocks") {
        val user = call.user()
        val other = otherUser(user, call.body<BlockBody>().toUserId, "toUserId")
        val block = Blocks.byUser.computeIfAbsent(user.id) { ConcurrentHashMap() }
            .computeIfAbsent(other.id) { Block(Ids.next("b"), it, now()) }
        call.ok(block)
    }
    delete("blocks/{userId}") {
        val user = call.user()
        Blocks.byUser[user.id]?.remove(call.parameters["userId"])
        call.okEmpty()
    }
    post("reports") {
        val user = call.user()
        val b = call.body<ReportBody>()
        val other = otherUser(user, b.reportedUserId, "reportedUserId")
        val report = Report(Ids.next("rp"), other.id, Blocks.checkCategory(b.category), "PENDING", now(), user.id, b.detail?.trim())
        Blocks.reports += report
        call.ok(report)
    }
}
