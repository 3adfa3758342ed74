/*
 * Choices for a primary action, each carrying its display label.
 */
package com.rensavan.feature.activity.detail

enum class Primary(val label: String) {
    CHAT("活动群"), CHECKIN("签到"), REVIEW("去评价"),
    MANAGE("报名管理"), INCOME("收入"),
}
