/*
 * Holds the text and deep link for one invite notification.
 */
package com.rensavan.feature.invite.badge

internal data class InviteNotice(val title: String, val body: String, val deepLink: String)
