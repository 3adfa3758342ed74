/*
 * The Android value of guestModeEnabled, fixed to false.
 */
package com.rensavan.core.data.auth

val guestModeEnabled: Boolean = false
