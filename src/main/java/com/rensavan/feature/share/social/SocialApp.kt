/*
 * Apps checked by SocialShare.isAvailable to decide whether their entries are shown.
 */
package com.rensavan.feature.share.social

enum class SocialApp { WECHAT, DOUYIN, XHS }
