// The app's backend replacement for tests and local runs: share links — random 8-character codes
// mapped to what they share (link host from SB_STUB_SHARE_BASE_URL, in the form the app's
// ShareLinkParser reads), resolving and APP_OPEN events, the user's invite link, and sending a
// share card into the user's chats (conversations over /ws/im, activity chats).
package com.rensavan.stub

import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import kotlinx.serialization.Serializable
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/** ShareCard (core/share). */
@Serializable
class ShareCard(
    val v: Int, val targetType: String, val targetId: String, val code: String, val title: String, val summary: String,
    val coverUrl: String?,
)

/** CreateShareBody, CreateShareResult, ShareResolveResult, ShareEventBody, MyInvite, ShareSendBody, ShareSendResult. */
@Serializable class CreateShareBody(val targetType: String? = null, val targetId: String? = null, val channel: String? = null)
@Serializable class CreatedShare(val url: String, val shortUrl: String, val card: ShareCard)
@Serializable class ShareResolved(val valid: Boolean, val targetType: String?, val targetId: String?)
@Serializable class ShareEventBody(val kind: String? = null)
@Serializable class MyInvite(val inviteCode: String, val url: String, val card: ShareCard)
@Serializable
class ShareSendBody(
    val targetType: String? = null, val targetId: String? = null, val conversationIds: List<String> = emptyList(),
    val activityIds: List<String> = emptyList(), val note: String? = null,
)
@Serializable class ShareSendItem(val kind: String, val id: String, val ok: Boolean, val code: String?, val message: String?, val noteOk: Boolean?)
@Serializable class ShareSendResult(val results: List<ShareSendItem>)

object Shares {
    private val baseUrl = setting("SB_STUB_SHARE_BASE_URL", "https://linkhub.example").trimEnd('/')
    private const val ALPHABET = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz"
    val TYPES = setOf("ACTIVITY", "ROUTE", "VENUE", "RECORD", "COACH", "APP")
    val CHANNELS = setOf("WECHAT_SESSION", "WECHAT_TIMELINE", "IM_DIRECT", "POSTER", "COPY_LINK", "SYSTEM_SHEET")
    private val LABELS = mapOf("ACTIVITY" to "组队活动", "COACH" to "教练", "ROUTE" to "路线", "VENUE" to "场地", "RECORD" to "动态")

    class Share(val code: String, val ownerId: String, val targetType: String, val targetId: String, val channel: String) {
        val createdAt = now()
        val opens = AtomicInteger()
    }
    val byCode = ConcurrentHashMap<String, Share>()
    /** User id → the code of the user's invite link. */
    private val invites = ConcurrentHashMap<String, String>()

    fun url(code: String) = "$baseUrl/s/$code"

    fun create(owner: User, targetType: String?, targetId: String?, channel: String?): Share {
        if (targetType !in TYPES) throw invalid("不支持的分享类型: $targetType", "targetType")
        val id = targetId?.trim() ?: ""
        if ((targetType == "APP") != id.isEmpty()) throw invalid("分享目标有误", "targetId")
        if (channel !in CHANNELS) throw invalid("不支持的分享渠道: $channel", "channel")
        val share = synchronized(this) {
            var code: String
            do code = String(CharArray(8) { ALPHABET[random.nextInt(ALPHABET.length)] }) while (byCode.containsKey(code))
            Share(code, owner.id, targetType!!, id, channel!!).also { byCode[code] = it }
        }
        shareLinkOwners[share.code] = owner.id
        return share
    }

    fun invite(user: User): Share =
        invites[user.id]?.let(byCode::get) ?: create(user, "APP", "", "COPY_LINK").also { invites[user.id] = it.code }

    fun card(s: Share): ShareCard {
        val who = Users.byId[s.ownerId]?.nickname ?: "嗒搭用户"
        val label = LABELS[s.targetType]
        return if (label == null) ShareCard(1, s.targetType, s.targetId, s.code, "$who 邀请你加入嗒搭", "一起找运动搭子", null)
        else ShareCard(1, s.targetType, s.targetId, s.code, "$who 分享了$label", "打开嗒搭查看$label", null)
    }
}

private fun sent(kind: String, id: String, code: String? = null, message: String? = null, noteOk: Boolean? = null) =
    ShareSendItem(kind, id, code == null, code, message, noteOk)

fun Route.shareRoutes() {
    post("shares") {
        val user = call.user()
        val b = call.body<CreateShareBody>()
        val share = Shares.create(user, b.targetType, b.targetId, b.channel)
        call.ok(CreatedShare(Shares.url(share.code), Shares.url(share.code), Shares.card(share)))
    }
    post("shares/send") {
        val user = call.user()
        val b = call.body<ShareSendBody>()
        if (b.conversationIds.isEmpty() && b.activityIds.isEmpty()) throw invalid("请选择要发送的聊天", "conversationIds")
        val card = Shares.card(Shares.create(user, b.targetType, b.targetId, "IM_DIRECT"))
        val note = b.note?.trim()?.takeIf { it.isNotEmpty() }
        val noteFits = note?.let { it.length <= 2000 }
        val results = b.conversationIds.map { id ->
            val members = Hub.conversations[id]
            when {
                members == null -> sent("CONVERSATION", id, "NOT_FOUND", "会话不存在")
                user.id !in members -> sent("CONVERSATION", id, "FORBIDDEN", "不在该会话中")
                else -> {
                    Hub.deliver(Hub.add(id, user.id, "SHARE", card.title, card = card))
                    if (noteFits == true) Hub.deliver(Hub.add(id, user.id, "TEXT", note!!))
                    sent("CONVERSATION", id, noteOk = noteFits)
                }
            }
        } + b.activityIds.map { id ->
            val activity = activities[id]
            when {
                activity == null -> sent("ACTIVITY", id, "NOT_FOUND", "活动不存在")
                user.id !in activity.members -> sent("ACTIVITY", id, "FORBIDDEN", "未加入该活动群聊")
                else -> {
                    activity.post(user, "SHARE", card.title, card)
                    if (noteFits == true) activity.post(user, "TEXT", note!!)
                    sent("ACTIVITY", id, noteOk = noteFits)
                }
            }
        }
        call.ok(ShareSendResult(results))
    }
    get("shares/{code}") {
        val share = Shares.byCode[call.parameters["code"]]
        call.ok(ShareResolved(share != null, share?.targetType, share?.targetId))
    }
    post("shares/{code}/events") {
        val share = Shares.byCode[call.parameters["code"]] ?: throw notFound("分享链接不存在")
        val kind = call.body<ShareEventBody>().kind
        if (kind != "APP_OPEN") throw invalid("未知事件: $kind", "kind")
        share.opens.incrementAndGet()
        call.okEmpty()
    }
    get("me/invite") {
        val user = call.user()
        val share = Shares.invite(user)
        call.ok(MyInvite(user.inviteCode, Shares.url(share.code), Shares.card(share)))
    }
}
