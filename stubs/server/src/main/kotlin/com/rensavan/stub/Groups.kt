// The app's backend replacement for tests and local runs: groups — the operator's women-only
// interest groups (a small data set by city and topic category, SB_STUB_GROUP_CAPACITY members
// each), joining (L2 and a FEMALE user whose liveness token says "female:"), topics, group
// messages (REST, or group:message:send over /ws/im answered with group:ack; every member gets
// group:message:received) and likes. SB_STUB_GROUPS_ENABLED=false answers FEATURE_DISABLED.
package com.rensavan.stub

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.websocket.DefaultWebSocketServerSession
import io.ktor.websocket.Frame
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** GroupItemDto, GroupListResponse, JoinGroupRequest, JoinGroupResponse. */
@Serializable
class GroupItem(
    val id: String, val name: String, val topicCategory: String, val memberCount: Int, val todayMessageCount: Int,
    val ambassadorNickname: String?, val joined: Boolean, val isFull: Boolean,
)
@Serializable class GroupList(val groups: List<GroupItem>, val hasMore: Boolean)
@Serializable class JoinBody(val livenessGenderToken: String? = null, val deviceId: String? = null)
@Serializable class Membership(val groupId: String, val memberId: String, val status: String, val joinedAt: Long)

/** GroupTopicRequest (GroupMessageBody as firstMessage), GroupTopicResponse, GroupTopicItemDto, GroupTopicListResponse. */
@Serializable class FirstMessage(val type: String? = null, val content: String? = null, val mediaUrl: String? = null)
@Serializable
class TopicBody(
    val title: String? = null, val firstMessage: FirstMessage? = null, val hasRecruit: Boolean = false, val coverImageUrl: String? = null,
    val locationLat: Double? = null, val locationLng: Double? = null, val locationText: String? = null,
)
@Serializable class TopicCreated(val topicId: String, val createdAt: Long)
@Serializable
class GroupTopic(
    val id: String, val title: String, val uid: String, val replyCount: Int, val hasRecruit: Boolean, val createdAt: Long,
    val coverImageUrl: String?, val locationLat: Double?, val locationLng: Double?, val locationText: String?,
)
@Serializable class GroupTopics(val topics: List<GroupTopic>, val hasMore: Boolean)

/** GroupMessageItemDto, GroupMessageListResponse, GroupMessageRequest, GroupMessageResponse, LikeResponse. */
@Serializable
class GroupMessageItem(
    val id: String, val topicId: String?, val uid: String, val type: String, val content: String, val mediaUrl: String?,
    val likeCount: Int, val reviewStatus: String, val isRecalled: Boolean, val createdAt: Long,
)
@Serializable class GroupMessages(val messages: List<GroupMessageItem>, val hasMore: Boolean)
@Serializable
class GroupSendBody(
    val topicId: String? = null, val type: String? = null, val content: String? = null, val mediaUrl: String? = null,
    val clientMsgId: String? = null,
)
@Serializable class GroupSent(val messageId: String, val reviewStatus: String, val createdAt: Long)
@Serializable class Liked(val messageId: String, val liked: Boolean, val likeCount: Int)

class GroupMessage(
    val id: String, val topicId: String?, val uid: String, val type: String, val content: String, val mediaUrl: String?, val createdAt: Long,
) {
    val likes: MutableSet<String> = ConcurrentHashMap.newKeySet()
    fun item() = GroupMessageItem(id, topicId, uid, type, content, mediaUrl, likes.size, "APPROVED", false, createdAt)
}

class Group(val id: String, val name: String, val city: String, val topicCategory: String, val ambassadorNickname: String? = null) {
    /** Member user id → membership. */
    val members = ConcurrentHashMap<String, Membership>()
    /** Topics without their reply count, oldest first. */
    val topics = CopyOnWriteArrayList<GroupTopic>()
    /** Oldest first. */
    val messages = CopyOnWriteArrayList<GroupMessage>()

    fun full() = members.size >= Groups.capacity

    fun item(userId: String) = GroupItem(
        id, name, topicCategory, members.size, messages.count { it.createdAt >= startOfToday() }, ambassadorNickname,
        members.containsKey(userId), full(),
    )

    fun add(user: User, type: String?, content: String?, topicId: String?, mediaUrl: String?): GroupMessage {
        Groups.checkEnabled()
        if (!members.containsKey(user.id)) throw ApiError(HttpStatusCode.Forbidden, "FORBIDDEN", "请先加入该群")
        if (type !in setOf("TEXT", "IMAGE", "VIDEO", "LOCATION")) throw invalid("不支持的消息类型: $type", "type")
        if (content.isNullOrBlank()) throw invalid("消息不能为空", "content")
        if (content.length > 2000) throw invalid("消息过长", "content", "IM_MESSAGE_TOO_LONG")
        if (topicId != null && topics.none { it.id == topicId }) throw notFound("话题不存在")
        return GroupMessage(Ids.next("gm"), topicId, user.id, type!!, content, mediaUrl, now()).also { messages += it }
    }

    /** group:message:received to every member, the sender included. */
    suspend fun deliver(m: GroupMessage) {
        val data = buildJsonObject {
            put("groupId", id); put("messageId", m.id); put("uid", m.uid); put("type", m.type); put("content", m.content)
            put("reviewStatus", "APPROVED"); put("createdAt", m.createdAt)
            m.topicId?.let { put("topicId", it) }; m.mediaUrl?.let { put("mediaUrl", it) }
        }
        members.keys.forEach { Hub.sendTo(it, "group:message:received", data) }
    }
}

object Groups {
    private val enabled = setting("SB_STUB_GROUPS_ENABLED", "true").toBoolean()
    val capacity = setting("SB_STUB_GROUP_CAPACITY", "500").toInt()
    private const val DENY_WINDOW_MS = 10 * 60_000L
    private const val MAX_DENIED = 5

    /** Operator data. */
    val byId = listOf(
        Group("g1", "跑步她社·南京", "南京", "RUNNING_SHE"), Group("g2", "骑行女团·南京", "南京", "CYCLING_GIRL"),
        Group("g3", "羽毛球姐妹·南京", "南京", "BADMINTON_SIS"), Group("g4", "跑步她社·上海", "上海", "RUNNING_SHE"),
        Group("g5", "骑行女团·上海", "上海", "CYCLING_GIRL"), Group("g6", "跑步她社·北京", "北京", "RUNNING_SHE"),
    ).associateBy { it.id }

    /** User id → times of the user's refused liveness checks. */
    private val denied = ConcurrentHashMap<String, MutableList<Long>>()

    fun checkEnabled() {
        if (!enabled) throw ApiError(HttpStatusCode.Forbidden, "FEATURE_DISABLED", "圈子功能即将上线")
    }

    /** After [MAX_DENIED] refused checks within the window, joins wait until the oldest leaves it. */
    fun checkRate(userId: String) {
        val list = denied[userId] ?: return
        synchronized(list) {
            list.removeIf { it <= now() - DENY_WINDOW_MS }
            if (list.size >= MAX_DENIED) {
                val wait = ((list.first() + DENY_WINDOW_MS - now()) / 1000).toInt() + 1
                throw ApiError(HttpStatusCode.TooManyRequests, "RATE_LIMITED", "操作太频繁，请 $wait 秒后再试", retryAfter = wait)
            }
        }
    }

    fun deny(userId: String): Nothing {
        denied.computeIfAbsent(userId) { mutableListOf() }.let { synchronized(it) { it += now() } }
        throw ApiError(HttpStatusCode.Forbidden, "GROUP_GENDER_DENIED", "该群仅限女性用户")
    }

    /** The signed-in user and the path's group, which the user must have joined. */
    fun joined(call: ApplicationCall): Pair<User, Group> {
        val user = call.user()
        checkEnabled()
        val group = byId[call.parameters["gid"]] ?: throw notFound("群不存在")
        if (!group.members.containsKey(user.id)) throw ApiError(HttpStatusCode.Forbidden, "FORBIDDEN", "请先加入该群")
        return user to group
    }
}

/** group:message:send: stored, acknowledged with group:ack, then delivered. */
suspend fun DefaultWebSocketServerSession.groupMessageSend(user: User, d: JsonObject) {
    val clientMsgId = d.str("clientMsgId") ?: return
    val group = Groups.byId[d.str("groupId")]
    val (ack, msg) = try {
        val m = (group ?: throw notFound("群不存在")).add(user, d.str("type"), d.str("content"), d.str("topicId"), d.str("mediaUrl"))
        buildJsonObject { put("status", "ok"); put("clientMsgId", clientMsgId); put("messageId", m.id); put("createdAt", m.createdAt) } to m
    } catch (e: ApiError) {
        buildJsonObject {
            put("status", "error"); put("clientMsgId", clientMsgId); put("code", e.code); e.retryAfter?.let { put("retryAfter", it) }
        } to null
    }
    send(Frame.Text(Hub.frame("group:ack", ack)))
    msg?.let { group!!.deliver(it) }
}

fun Route.groupRoutes() {
    get("groups") {
        val user = call.user()
        Groups.checkEnabled()
        val city = call.query("city")
        val category = call.query("topicCategory")
        val all = Groups.byId.values.filter { (city == null || it.city == city) && (category == null || it.topicCategory == category) }
        val (items, more) = all.map { it.item(user.id) }.page(call)
        call.ok(GroupList(items, more))
    }
    post("groups/{gid}/join") {
        val user = call.user()
        Groups.checkEnabled()
        val group = Groups.byId[call.parameters["gid"]] ?: throw notFound("群不存在")
        val token = call.body<JoinBody>().livenessGenderToken
        group.members[user.id]?.let { return@post call.ok(it) }
        if (user.verifyLevel < "L2") throw ApiError(HttpStatusCode.Forbidden, "GROUP_VERIFY_REQUIRED", "完成实名认证后可加入")
        Groups.checkRate(user.id)
        if (token.isNullOrBlank()) throw invalid("缺少活体核验结果", "livenessGenderToken")
        if (!token.startsWith("female:") || user.gender != "FEMALE") Groups.deny(user.id)
        val membership = synchronized(group) {
            if (group.full()) {
                val next = Groups.byId.values.filter { it.id != group.id && it.topicCategory == group.topicCategory && !it.full() }
                    .minByOrNull { if (it.city == group.city) 0 else 1 }
                throw ApiError(
                    HttpStatusCode.Conflict, "GROUP_FULL", "该群已满", extra = next?.let { mapOf("recommendedGroupId" to it.id) },
                )
            }
            Membership(group.id, Ids.next("gmb"), "JOINED", now()).also { group.members[user.id] = it }
        }
        call.ok(membership)
    }
    get("groups/{gid}/topics") {
        val (_, group) = Groups.joined(call)
        val topics = group.topics.map { t -> t to group.messages.count { it.topicId == t.id } }
            .sortedWith(
                if (call.query("hot") == "true") compareByDescending<Pair<GroupTopic, Int>> { it.second }.thenByDescending { it.first.createdAt }
                else compareByDescending { it.first.createdAt },
            ).map { (t, n) ->
                GroupTopic(t.id, t.title, t.uid, n, t.hasRecruit, t.createdAt, t.coverImageUrl, t.locationLat, t.locationLng, t.locationText)
            }
        val (items, more) = topics.page(call)
        call.ok(GroupTopics(items, more))
    }
    post("groups/{gid}/topics") {
        val (user, group) = Groups.joined(call)
        val b = call.body<TopicBody>()
        val title = b.title?.trim()?.takeIf { it.length in 1..100 } ?: throw invalid("标题需为 1–100 个字", "title")
        val topic = GroupTopic(
            Ids.next("gt"), title, user.id, 0, b.hasRecruit, now(), b.coverImageUrl, b.locationLat, b.locationLng, b.locationText,
        )
        group.topics += topic
        val first = try {
            b.firstMessage?.let { group.add(user, it.type, it.content, topic.id, it.mediaUrl) }
        } catch (e: ApiError) {
            group.topics -= topic
            throw e
        }
        first?.let { group.deliver(it) }
        call.ok(TopicCreated(topic.id, topic.createdAt))
    }
    get("groups/{gid}/messages") {
        val (_, group) = Groups.joined(call)
        val topicId = call.query("topicId")
        val before = call.query("beforeId")
        val size = call.query("pageSize")?.toIntOrNull()?.takeIf { it in 1..100 } ?: 20
        val older = group.messages.filter { (topicId == null || it.topicId == topicId) && (before == null || it.id < before) }
        call.ok(GroupMessages(older.takeLast(size).reversed().map { it.item() }, older.size > size))
    }
    post("groups/{gid}/messages") {
        val (user, group) = Groups.joined(call)
        val b = call.body<GroupSendBody>()
        val m = group.add(user, b.type, b.content, b.topicId, b.mediaUrl)
        group.deliver(m)
        call.ok(GroupSent(m.id, "APPROVED", m.createdAt))
    }
    post("groups/{gid}/messages/{mid}/like") {
        val (user, group) = Groups.joined(call)
        val m = group.messages.firstOrNull { it.id == call.parameters["mid"] } ?: throw notFound("消息不存在")
        val liked = synchronized(m) { if (!m.likes.remove(user.id)) m.likes.add(user.id) else false }
        call.ok(Liked(m.id, liked, m.likes.size))
    }
}
