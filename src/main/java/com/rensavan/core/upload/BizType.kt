/*
 * A fixed set of upload categories, each a plain enum constant.
 */
package com.rensavan.core.upload

enum class BizType {
    AVATAR, IM_IMAGE, IM_VIDEO, SOS_IMAGE,
    PROFILE_BG, VENUE_DYNAMIC, CHAT_BG, ACTIVITY_IMAGE,
}
