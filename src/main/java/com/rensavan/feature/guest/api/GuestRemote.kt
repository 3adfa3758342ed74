/*
 * Sends read-only GET requests for guest users to paths under guest/ and decodes each response
 * into the calling method's return type. Each public method builds its path and query parameters,
 * then delegates to guestGet. guestGet takes a token from the shared GuestSession, sends it as a
 * header and performs the request. On an HTTP 401 it invalidates that token, gets a new one and
 * repeats the same request.
 */
package com.rensavan.feature.guest.api

import com.rensavan.core.network.ktor.SbHttpException
import com.rensavan.feature.activity.api.dto.ActivityDetailResponse
import com.rensavan.feature.activity.api.dto.ActivityListResponse
import com.rensavan.feature.guest.api.dto.GuestSquareUserListResponse
import com.rensavan.feature.guest.data.GuestSession
import com.rensavan.feature.guest.data.GuestSessionUnavailableException
import com.rensavan.feature.profile.api.dto.PublicProfileDto
import com.rensavan.feature.profile.records.api.dto.RecordDetailDto
import com.rensavan.feature.profile.records.api.dto.RecordListResponse
import com.rensavan.feature.route.api.dto.RouteDetailDto
import com.rensavan.feature.route.api.dto.RouteSummaryDto
import com.rensavan.feature.venue.api.dto.VenueDto
import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.prepareGet

/**
 * Guest 读侧只读端点的出口，请求带 guest token。
 *
 * ## Guest session
 *  - 每次请求先 [GuestSession.ensureToken]；拿不到 token 时抛
 *    [GuestSessionUnavailableException]（原因取 [GuestSession.lastFailureOrNull]）。
 *  - 401 单次重试：业务请求 401 → [GuestSession.invalidate] + ensureToken
 *    → 重发一次；仍败上抛。
 */
open class GuestRemote(
    internal val client: HttpClient,
    private val session: GuestSession,
) {
    /**
     * 带 guest token 的 GET；token 失效（401）时 invalidate + 刷新 + 重试一次。
     * [path] 为相对路径（如 `"guest/activities"`，不带前导 `/`）。query 由 [query] 块给。
     */
    private suspend inline fun <reified T> guestGet(
        path: String,
        noinline query: HttpRequestBuilder.() -> Unit = {},
    ): T {
        // 只读 GET，guest token 走 `X-Guest-Token` 头。
        val doRequest: suspend (String) -> T = { token ->
            client.prepareGet(path) {
                header("X-Guest-Token", token)
                query()
            }.body()
        }
        // Declared var because the catch branch replaces it with the refreshed token; a null from
        // ensureToken aborts before any request is sent.
        var token = session.ensureToken()
            ?: throw GuestSessionUnavailableException(session.lastFailureOrNull())
        return try {
            doRequest(token)
        } catch (e: SbHttpException) {
            // Any other status is rethrown unchanged, and exceptions that are not SbHttpException
            // never enter this branch.
            if (e.httpStatus != 401) throw e
            // token 失效：invalidate + 刷新一次后重试；仍败上抛。
            session.invalidate(token)
            token = session.ensureToken() ?: throw GuestSessionUnavailableException(session.lastFailureOrNull())
            // Exceptions from this retry leave the function directly, so a second 401 is not
            // retried again.
            doRequest(token)
        }
    }

    open suspend fun activities(
        sportCategory: String? = null,
        beforeStartAt: Long? = null,
        pageSize: Int = 20,
    ): ActivityListResponse =
        guestGet("guest/activities") {
            // size is always sent, while before and sportCategory are sent only when non-null; for
            // example, defaults give guest/activities?size=20, and beforeStartAt = 1000 adds
            // before=1000.
            parameter("size", pageSize)
            beforeStartAt?.let { parameter("before", it) }
            sportCategory?.let { parameter("sportCategory", it) }
        }

    /**
     * Detail endpoints put the id into a path segment and use the default empty query block.
     */
    open suspend fun activityDetail(id: String): ActivityDetailResponse = guestGet("guest/activities/$id")

    open suspend fun venueDetail(id: String): VenueDto = guestGet("guest/venues/$id")

    open suspend fun venues(
        lat: Double,
        lng: Double,
        radius: Int? = null,
        sport: String? = null,
        priceMin: Int? = null,
        priceMax: Int? = null,
        kind: String? = null,
    ): List<VenueDto> = guestGet("guest/venues") {
        // lat and lng are always sent, while optional filters go under server names that differ
        // from the arguments: radius as radiusKm, sport as sportCategory, priceMin/priceMax as
        // minPrice/maxPrice and kind as sort.
        parameter("lat", lat)
        parameter("lng", lng)
        radius?.let { parameter("radiusKm", it) }
        sport?.let { parameter("sportCategory", it) }
        priceMin?.let { parameter("minPrice", it) }
        priceMax?.let { parameter("maxPrice", it) }
        kind?.let { parameter("sort", it) }
    }

    open suspend fun routeDetail(id: String): RouteDetailDto = guestGet("guest/routes/$id")

    open suspend fun recordDetail(id: String): RecordDetailDto = guestGet("guest/records/$id")

    open suspend fun userProfile(uid: String): PublicProfileDto = guestGet("guest/users/$uid/profile")

    open suspend fun featuredRoutes(): List<RouteSummaryDto> = guestGet("guest/routes/featured")

    open suspend fun userRecords(uid: String, cursor: String? = null, scope: String? = null): RecordListResponse =
        guestGet("guest/users/$uid/records") {
            // The cursor string goes under before and scope under sport; either is left out when
            // null.
            cursor?.let { parameter("before", it) }
            scope?.let { parameter("sport", it) }
        }

    open suspend fun squareUsers(
        lat: Double?,
        lng: Double?,
        gender: String?,
        sport: String?,
        level: String?,
        radiusKm: String?,
        page: Int,
        pageSize: Int = 20,
    ): GuestSquareUserListResponse = guestGet("guest/square/users") {
        // Each filter is left out when null; radiusKm is passed as a string, and paging uses page
        // numbers rather than a before cursor.
        lat?.let { parameter("lat", it) }
        lng?.let { parameter("lng", it) }
        gender?.let { parameter("gender", it) }
        sport?.let { parameter("sport", it) }
        level?.let { parameter("level", it) }
        radiusKm?.let { parameter("radiusKm", it) }
        // page has no default and pageSize defaults to 20; both are always sent.
        parameter("page", page)
        parameter("pageSize", pageSize)
    }
}
