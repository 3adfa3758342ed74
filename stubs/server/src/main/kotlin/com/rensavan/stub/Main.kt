// The app's backend replacement for tests and local runs: starts the in-memory Ktor server on
// 127.0.0.1 (port: first argument, else SB_STUB_PORT, else 8787) and joins every area's routes.
package com.rensavan.stub

import io.ktor.http.HttpStatusCode
import io.ktor.serialization.kotlinx.json.json
import io.ktor.server.application.Application
import io.ktor.server.application.ApplicationCallPipeline
import io.ktor.server.application.call
import io.ktor.server.application.install
import io.ktor.server.cio.CIO
import io.ktor.server.engine.embeddedServer
import io.ktor.server.plugins.BadRequestException
import io.ktor.server.plugins.contentnegotiation.ContentNegotiation
import io.ktor.server.request.httpMethod
import io.ktor.server.request.uri
import io.ktor.server.routing.route
import io.ktor.server.routing.routing
import io.ktor.server.websocket.WebSockets
import kotlinx.coroutines.CancellationException

fun main(args: Array<String>) {
    val port = args.firstOrNull()?.toIntOrNull() ?: setting("SB_STUB_PORT", "8787").toInt()
    embeddedServer(CIO, port = port, host = "127.0.0.1", module = Application::stubModule).start(wait = true)
}

fun Application.stubModule() {
    install(ContentNegotiation) { json(json) }
    install(WebSockets)
    intercept(ApplicationCallPipeline.Monitoring) {
        try {
            proceed()
        } catch (e: ApiError) {
            call.fail(e)
        } catch (e: BadRequestException) {
            call.fail(invalid(e.message ?: "请求参数有误"))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            e.printStackTrace()
            call.fail(ApiError(HttpStatusCode.InternalServerError, "INTERNAL_ERROR", e.toString()))
        }
        System.err.println("${call.request.httpMethod.value} ${call.request.uri} -> ${call.response.status()?.value}")
    }
    routing {
        socketRoutes()
        ossRoutes()
        route("/api/v1") {
            authRoutes()
            userRoutes()
            configRoutes()
            venueRoutes()
            referralRoutes()
            kycRoutes()
            safetyRoutes()
            insuranceRoutes()
            shareRoutes()
            imRoutes()
            activityRoutes()
            matchRoutes()
            inviteRoutes()
            applicationRoutes()
            coachRoutes()
            paymentRoutes()
            uploadRoutes()
            homeRoutes()
            discoveryRoutes()
            blockRoutes()
            safetyNoticeRoutes()
            groupRoutes()
            routeRoutes()
            trackBindingRoutes()
            replayRoutes()
            profileRoutes()
            recordRoutes()
            venueBookingRoutes()
            venueDynamicRoutes()
            // Anything no area serves yet: the app's NOT_FOUND, naming what was asked for.
            route("{...}") {
                handle { throw notFound("stub server has no ${call.request.httpMethod.value} ${call.request.uri}") }
            }
        }
    }
}
