/*
 * The four buttons an invite row can offer: reject, accept, cancel, chat.
 */
package com.rensavan.feature.invite

enum class InviteButton { REJECT, ACCEPT, CANCEL, CHAT }
