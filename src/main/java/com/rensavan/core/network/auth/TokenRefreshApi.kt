/*
 * Retrofit suspend call that POSTs a RefreshTokenRequest to auth/refresh and returns the
 * RefreshTokenResponse.
 */
package com.rensavan.core.network.auth

import retrofit2.http.Body
import retrofit2.http.POST

interface TokenRefreshApi {
  @POST("auth/refresh")
  suspend fun refresh(
    @Body req: RefreshTokenRequest,
  ): RefreshTokenResponse
}
