/*
 * Holds a ready login video's file path and its opacity.
 */
package com.rensavan.feature.auth.loginvideo

data class LoginVideoReady(val path: String, val opacity: Int)
