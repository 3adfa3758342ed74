/*
 * Which side of the inbox a row sits on; mappers pick the peer from it.
 */
package com.rensavan.feature.invite

enum class InviteBox { RECEIVED, SENT }
