/*
 * Every action the sheet can offer, each paired with the label shown on its row.
 */
package com.rensavan.feature.activity.detail

enum class MoreAction(val label: String) {
    CHAT("活动群"), WORKOUT("开始运动"), CHECKIN("签到"), ORDER("查看订单"),
    CANCEL_SIGNUP("取消报名"), CONTACT_LEADER("联系发起人"),
    EDIT("编辑活动"), MANAGE("报名管理"), INCOME("收入与结算"), CANCEL_ACTIVITY("取消活动"),
    SHARE("分享"),
}
