/*
 * Two route visibility states, public or private, carrying no extra data.
 */
package com.rensavan.feature.route.data.model

/** 路线可见性。 */
enum class RouteVisibility {
    PUBLIC, PRIVATE
}
