/*
 * Declares suspend read and write of the last saved video config; read may return null.
 */
package com.rensavan.feature.auth.loginvideo

/** Persisted last-known [LoginVideoConfig]. */
interface LoginVideoConfigCache {
    suspend fun read(): LoginVideoConfig?
    suspend fun write(config: LoginVideoConfig)
}
