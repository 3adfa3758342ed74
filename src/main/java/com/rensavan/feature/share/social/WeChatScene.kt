package com.rensavan.feature.share.social

/** 微信分享场景（session=好友 / timeline=朋友圈）。 */
enum class WeChatScene { SESSION, TIMELINE }
