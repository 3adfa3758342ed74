/*
 * Wraps an HttpClient to call the group endpoints: each method builds a GET or POST on a relative
 * path, reads the response body as text, decodes it with SbJson.instance as an ApiEnvelope of the
 * expected DTO, and returns only its data. The paths are relative, so the client passed in must
 * resolve them against a base URL. No state is held besides the client, and the methods may be
 * called in any order. Malformed or mismatched JSON makes decodeFromString throw, and the
 * exception reaches the caller.
 */
package com.rensavan.feature.group.api

import com.rensavan.core.network.ApiEnvelope
import com.rensavan.core.network.SbJson
import com.rensavan.feature.group.api.dto.GroupListResponse
import com.rensavan.feature.group.api.dto.GroupMessageListResponse
import com.rensavan.feature.group.api.dto.GroupMessageRequest
import com.rensavan.feature.group.api.dto.GroupMessageResponse
import com.rensavan.feature.group.api.dto.GroupTopicListResponse
import com.rensavan.feature.group.api.dto.GroupTopicRequest
import com.rensavan.feature.group.api.dto.GroupTopicResponse
import com.rensavan.feature.group.api.dto.JoinGroupRequest
import com.rensavan.feature.group.api.dto.JoinGroupResponse
import com.rensavan.feature.group.api.dto.LikeResponse
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.serialization.decodeFromString

/**
 * 圈子 Ktor Remote。响应体按文本读取，再用 [SbJson] 解析为 `ApiEnvelope` 并取出 `data`。
 *
 * 端点（相对路径）：
 * - `GET  groups`                                  → [list]
 * - `POST groups/{id}/join`                        → [join]
 * - `GET  groups/{id}/topics`                      → [listTopics]
 * - `POST groups/{id}/topics`                      → [createTopic]
 * - `GET  groups/{id}/messages`                    → [listMessages]
 * - `POST groups/{id}/messages`                    → [sendMessage]
 * - `POST groups/{gid}/messages/{mid}/like`        → [toggleLike]
 */
class GroupRemote(private val client: HttpClient) {

    /**
     * Null filters are left out of the query entirely, while page and pageSize are always sent.
     * For example, list(city = "A") requests groups?city=A&page=1&pageSize=20.
     */
    suspend fun list(
        city: String? = null,
        topicCategory: String? = null,
        page: Int = 1,
        pageSize: Int = 20,
    ): GroupListResponse =
        client.get("groups") {
            // A null city means no city filter, not an empty one.
            if (city != null) parameter("city", city)
            if (topicCategory != null) parameter("topicCategory", topicCategory)
            parameter("page", page)
            parameter("pageSize", pageSize)
        }.bodyAsText().let { SbJson.instance.decodeFromString<ApiEnvelope<GroupListResponse>>(it).data }

    /**
     * Sends req as a JSON body to the join path for groupId, which is inserted into the path as
     * given.
     */
    suspend fun join(groupId: String, req: JoinGroupRequest): JoinGroupResponse =
        client.post("groups/$groupId/join") {
            // Declaring JSON before setBody tells the client how to serialize the req object.
            contentType(ContentType.Application.Json)
            setBody(req)
        }.bodyAsText().let { SbJson.instance.decodeFromString<ApiEnvelope<JoinGroupResponse>>(it).data }

    /**
     * Topics use page numbers like list, with the same defaults of 1 and 20.
     */
    suspend fun listTopics(
        groupId: String,
        hot: Boolean = false,
        page: Int = 1,
        pageSize: Int = 20,
    ): GroupTopicListResponse =
        client.get("groups/$groupId/topics") {
            // The hot flag is sent only when true, so passing false gives the same request as
            // omitting it.
            if (hot) parameter("hot", true)
            parameter("page", page)
            parameter("pageSize", pageSize)
        }.bodyAsText().let { SbJson.instance.decodeFromString<ApiEnvelope<GroupTopicListResponse>>(it).data }

    suspend fun createTopic(groupId: String, req: GroupTopicRequest): GroupTopicResponse =
        client.post("groups/$groupId/topics") {
            contentType(ContentType.Application.Json)
            setBody(req)
        }.bodyAsText().let { SbJson.instance.decodeFromString<ApiEnvelope<GroupTopicResponse>>(it).data }

    /**
     * Messages are paged by beforeId and pageSize, not by page number. Both topicId and beforeId
     * are optional.
     */
    suspend fun listMessages(
        groupId: String,
        topicId: String? = null,
        beforeId: String? = null,
        pageSize: Int = 20,
    ): GroupMessageListResponse =
        client.get("groups/$groupId/messages") {
            // Without topicId, no topic filter is sent.
            if (topicId != null) parameter("topicId", topicId)
            // A null beforeId omits the parameter, which gives the request with no starting
            // message.
            if (beforeId != null) parameter("beforeId", beforeId)
            parameter("pageSize", pageSize)
        }.bodyAsText().let { SbJson.instance.decodeFromString<ApiEnvelope<GroupMessageListResponse>>(it).data }

    suspend fun sendMessage(
        groupId: String,
        req: GroupMessageRequest,
    ): GroupMessageResponse =
        client.post("groups/$groupId/messages") {
            // As in join and createTopic, the JSON content type must be set before setBody.
            contentType(ContentType.Application.Json)
            setBody(req)
        }.bodyAsText().let { SbJson.instance.decodeFromString<ApiEnvelope<GroupMessageResponse>>(it).data }

    /** 切换点赞状态（POST，无请求体）。 */
    suspend fun toggleLike(groupId: String, messageId: String): LikeResponse =
        client.post("groups/$groupId/messages/$messageId/like")
            .bodyAsText().let { SbJson.instance.decodeFromString<ApiEnvelope<LikeResponse>>(it).data }
}
