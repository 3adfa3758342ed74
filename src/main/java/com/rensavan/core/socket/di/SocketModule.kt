package com.rensavan.core.socket.di

import com.rensavan.core.data.auth.TokenStore
import com.rensavan.core.socket.KtorWsConnector
import com.rensavan.core.socket.ReconnectBackoff
import com.rensavan.core.socket.SocketClient
import com.rensavan.core.socket.SocketClientImpl
import io.ktor.client.HttpClient
import io.ktor.client.plugins.websocket.WebSockets
import io.ktor.client.request.prepareGet
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * Socket wiring. The real client on its own HttpClient; the access token is
 * read from [TokenStore] each time it is requested, and access is checked
 * via `GET users/me`.
 */
public val socketModule: Module =
    module {
        // This unqualified client is what KtorWsConnector(get()) resolves. validateAccess asks for
        // the separate named("sbApi") client instead.
        single { HttpClient { install(WebSockets) { pingIntervalMillis = 30_000 } } }
        // One shared backoff instance for the client.
        single { ReconnectBackoff() }
        // The token lambda reads TokenStore on every call rather than once here, so a token stored
        // after startup is used on later calls.
        single<SocketClient> {
            SocketClientImpl(
                connector = KtorWsConnector(get()),
                backoff = get(),
                dispatchers = get(),
                log = get(),
                tokenProvider = { get<TokenStore>().accessToken() },
                onAuthRejected = {
                    // Fresh request on each call, through the @Named("sbApi") client.
                    get<HttpClient>(named("sbApi")).prepareGet("users/me").execute()
                },
            )
        }
    }
