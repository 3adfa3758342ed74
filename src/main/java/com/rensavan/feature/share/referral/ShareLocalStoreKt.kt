/*
 * Clipboard is read only when it hasn't been checked yet and the user is not authenticated.
 */
package com.rensavan.feature.share.referral

fun shouldReadClipboard(checked: Boolean, authenticated: Boolean): Boolean = !checked && !authenticated
