/*
 * Lists the two modes the app can run in, personal or venue.
 */
package com.rensavan.core.data.mode

enum class AppMode { PERSONAL, VENUE }
