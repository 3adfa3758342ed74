/*
 * Holds compile-time string constants that name route business errors.
 */
package com.rensavan.feature.route.data

/** 路线相关业务错误码。 */
object RouteErrorCodes {
    const val FEATURE_DISABLED     = "FEATURE_DISABLED"
    /**
     * Its value is the unprefixed "NOT_FOUND", unlike the other route codes.
     */
    const val ROUTE_NOT_FOUND      = "NOT_FOUND"
    const val ROUTE_NOT_AUTHOR     = "ROUTE_NOT_AUTHOR"
    const val ROUTE_INVALID_SPORT  = "ROUTE_INVALID_SPORT"
    const val ROUTE_INVALID_DIFFICULTY = "ROUTE_INVALID_DIFFICULTY"
    const val ROUTE_PATH_TOO_SHORT = "ROUTE_PATH_TOO_SHORT"
}
