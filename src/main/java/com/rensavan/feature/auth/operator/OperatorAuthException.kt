/*
 * Failure carrying a stage label; message falls back to content, then stage.
 */
package com.rensavan.feature.auth.operator

class OperatorAuthException(
    val stage: String,
    val content: String? = null,
    message: String? = null,
) : Exception(message ?: content ?: stage)
