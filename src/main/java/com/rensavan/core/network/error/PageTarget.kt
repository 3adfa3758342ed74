/*
 * Full-screen pages that a Page presentation can send the user to.
 */
package com.rensavan.core.network.error

enum class PageTarget {
    Auth,
    ProfileSetup,
    Maintenance,
}
