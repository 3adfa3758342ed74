package com.rensavan.feature.guest.api

import io.ktor.client.request.HttpRequestBuilder

/** Sin parámetros de query. */
internal object EmptyGuestQuery : (HttpRequestBuilder) -> Unit {
    /**
     * Leaves the builder untouched, so only the path and Authorization header apply.
     */
    override fun invoke(builder: HttpRequestBuilder) {
        // no-op
    }
}
