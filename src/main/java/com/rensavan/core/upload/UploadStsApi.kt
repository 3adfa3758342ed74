/*
 * Retrofit interface with two suspending POST calls: one fetches upload credentials, the other
 * confirms an upload.
 */
package com.rensavan.core.upload

import retrofit2.http.Body
import retrofit2.http.POST

internal interface UploadStsApi {
    /**
     * The leading slash makes Retrofit resolve this path from the base URL's host root and drop
     * any base path.
     */
    @POST("/api/v1/upload/sts")
    suspend fun sts(@Body req: StsRequest): StsResponse

    @POST("/api/v1/upload/confirm")
    suspend fun confirm(@Body req: ConfirmRequest): ConfirmResponse
}
