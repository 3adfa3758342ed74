/*
 * Wraps the route endpoints of an HTTP API in suspend functions that share one injected Ktor
 * client. Each call sends a single request to a relative path, reads the whole response body as
 * text, and decodes it with SbJson's shared instance into an ApiEnvelope. Calls that expect a
 * payload return the envelope's data field. The class keeps no state of its own between calls
 * beyond the client.
 */
package com.rensavan.feature.route.api

import com.rensavan.core.network.ApiEnvelope
import com.rensavan.core.network.SbJson
import com.rensavan.feature.route.api.dto.CreateRouteRequest
import com.rensavan.feature.route.api.dto.RouteDetailDto
import com.rensavan.feature.route.api.dto.RouteSummaryDto
import io.ktor.client.HttpClient
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.serialization.builtins.ListSerializer

class RouteRemote(private val client: HttpClient) {
    /**
     * The query always carries lat and lng, and carries each optional filter only when it is
     * non-null, so a null filter is left out of the query rather than sent empty. For example,
     * list(1.0, 2.0, sport = "run") sends only lat, lng and sport.
     */
    suspend fun list(lat: Double, lng: Double, radius: Int? = null, sport: String? = null, distMin: Int? = null, distMax: Int? = null): List<RouteSummaryDto> {
        val res: HttpResponse = client.get("routes") {
            parameter("lat", lat)
            parameter("lng", lng)
            radius?.let { parameter("radius", it) }
            sport?.let { parameter("sport", it) }
            distMin?.let { parameter("distMin", it) }
            distMax?.let { parameter("distMax", it) }
        }
        val body = res.bodyAsText()
        // The data field must hold a JSON array of route summaries. Any body that doesn't match
        // that envelope shape makes decodeFromString throw instead of returning.
        return SbJson.instance.decodeFromString(ApiEnvelope.serializer(ListSerializer(RouteSummaryDto.serializer())), body).data
    }

    suspend fun featured(): List<RouteSummaryDto> {
        val res: HttpResponse = client.get("routes/featured")
        val body = res.bodyAsText()
        return SbJson.instance.decodeFromString(ApiEnvelope.serializer(ListSerializer(RouteSummaryDto.serializer())), body).data
    }

    suspend fun detail(id: String): RouteDetailDto {
        // The id is inserted into the path unchanged.
        val res: HttpResponse = client.get("routes/$id")
        val body = res.bodyAsText()
        return SbJson.instance.decodeFromString(ApiEnvelope.serializer(RouteDetailDto.serializer()), body).data
    }

    suspend fun listMine(): List<RouteSummaryDto> {
        val res: HttpResponse = client.get("routes/mine")
        val body = res.bodyAsText()
        return SbJson.instance.decodeFromString(ApiEnvelope.serializer(ListSerializer(RouteSummaryDto.serializer())), body).data
    }

    suspend fun listFavorites(): List<RouteSummaryDto> {
        val res: HttpResponse = client.get("routes/favorites")
        val body = res.bodyAsText()
        return SbJson.instance.decodeFromString(ApiEnvelope.serializer(ListSerializer(RouteSummaryDto.serializer())), body).data
    }

    suspend fun create(req: CreateRouteRequest): RouteDetailDto {
        // The content type is set to JSON and the request object is handed to the client as the
        // request body.
        val res: HttpResponse = client.post("routes") { contentType(ContentType.Application.Json); setBody(req) }
        val body = res.bodyAsText()
        return SbJson.instance.decodeFromString(ApiEnvelope.serializer(RouteDetailDto.serializer()), body).data
    }

    suspend fun update(id: String, req: CreateRouteRequest): RouteDetailDto {
        // Sends the same request shape as create, but with PUT to the route's id path, and returns
        // the resulting detail.
        val res: HttpResponse = client.put("routes/$id") { contentType(ContentType.Application.Json); setBody(req) }
        val body = res.bodyAsText()
        return SbJson.instance.decodeFromString(ApiEnvelope.serializer(RouteDetailDto.serializer()), body).data
    }

    suspend fun delete(id: String) {
        val res: HttpResponse = client.delete("routes/$id")
        val body = res.bodyAsText()
        // The Unit payload is decoded only for its effect: decoding throws on a mismatched body,
        // and the result is discarded.
        SbJson.instance.decodeFromString(ApiEnvelope.serializer(kotlinx.serialization.serializer<Unit>()), body).data
    }

    suspend fun favorite(id: String) {
        // Favorite and unfavorite share this path and differ only in using POST or DELETE.
        val res: HttpResponse = client.post("routes/$id/favorite")
        val body = res.bodyAsText()
        SbJson.instance.decodeFromString(ApiEnvelope.serializer(kotlinx.serialization.serializer<Unit>()), body).data
    }

    suspend fun unfavorite(id: String) {
        val res: HttpResponse = client.delete("routes/$id/favorite")
        val body = res.bodyAsText()
        SbJson.instance.decodeFromString(ApiEnvelope.serializer(kotlinx.serialization.serializer<Unit>()), body).data
    }
}
