/*
 * Fetches the workout summary as raw text, decodes it as an ApiEnvelope and returns only its data
 * payload.
 */
package com.rensavan.feature.shell.home.workout

import com.rensavan.core.network.ApiEnvelope
import com.rensavan.core.network.SbJson
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.statement.bodyAsText
import kotlinx.serialization.decodeFromString

/**
 * Remote data source for `GET me/workouts/summary`.
 */
open class WorkoutSummaryRemote(private val client: HttpClient) {
    open suspend fun fetch(): WorkoutSummaryDto {
        val body = client.get("me/workouts/summary").bodyAsText()
        // Envelope fields other than data are dropped, and a body that fails to decode throws a
        // serialization exception straight to the caller.
        return SbJson.instance.decodeFromString<ApiEnvelope<WorkoutSummaryDto>>(body).data
    }
}
