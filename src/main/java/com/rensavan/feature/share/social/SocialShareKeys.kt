package com.rensavan.feature.share.social

/**
 * 社交分享用到的 Key。
 */
data class SocialShareKeys(
    val wechatAppId: String, // 微信分享
    val douyinClientKey: String, // 抖音图片分享
    val xhsAppKey: String, // 小红书图片分享
)
