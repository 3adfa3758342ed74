package com.rensavan.core.notify

/**
 * Android Notification Channel 分组:
 * - CHAT:聊天消息;
 * - ACTIVITY:活动提醒;
 * - NOTICE:邀请与通知;
 */
enum class NotifyChannel { CHAT, ACTIVITY, NOTICE }
