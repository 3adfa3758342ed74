/*
 * Tags each queued write with its business action, stored by name.
 */
package com.rensavan.core.network.offline

enum class QueueBiz {
    INVITE_ACCEPT, INVITE_REJECT, BLOCK_TOGGLE, SOS, SAFETY_CONTACT,
}
