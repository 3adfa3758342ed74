/*
 * Turns an SbError code into how the UI should show it: page navigation, toast, modal dialog,
 * empty state or Silent. Codes are matched by exact string. Several branches prefer the server
 * message and fall back to fixed text when it is blank. Any unlisted code becomes an error toast
 * that includes the code.
 */
package com.rensavan.core.network.error

import com.rensavan.core.common.error.SbError

/**
 * Error → UI 呈现 映射。
 */
class ErrorMapper {
  /**
   * ifBlank also treats a whitespace-only message as missing. RATE_LIMITED uses retryAfter and
   * defaults to 30 when it is null, so a null value gives "30s" and a value of 12 gives "12s".
   * LOCAL_NOTICE shows the message verbatim, even when it is blank. The two RISK codes share one
   * dialog whose primary action is ContactSupport.
   */
  fun map(error: SbError): ErrorPresentation =
    when (error.code) {
      // 未登录：跳转登录页
      "UNAUTHORIZED" -> ErrorPresentation.Page(PageTarget.Auth)
      "PROFILE_INCOMPLETE" -> ErrorPresentation.Page(PageTarget.ProfileSetup)
      "IM_CONTENT_VIOLATION" -> ErrorPresentation.Toast(error.message.ifBlank { "含不当内容，无法发送" }, ToastType.Error)
      "IM_BLOCKED" -> ErrorPresentation.ModalDialog("无法互动", "你和对方已不能互动。", "好的")
      "MATCH_INVITE_DUPLICATE" ->
        ErrorPresentation.Toast(
          "已邀请过 TA，等待回应",
          ToastType.Info,
        )
      "MATCH_NO_CANDIDATE" ->
        ErrorPresentation.EmptyState(
          title = "今天该运动暂无活跃搭子",
          description = "换个运动或筛选试试？",
          cta = "修改筛选",
        )
      "RISK_BEHAVIOR_BLOCKED", "RISK_DEVICE_BLOCKED" ->
        ErrorPresentation.ModalDialog(
          title = "操作受限",
          message = "操作触发风控，请联系客服处理。",
          primaryCta = "联系客服",
          primaryAction = ErrorAction.ContactSupport,
          secondaryCta = "取消",
        )
      "RATE_LIMITED" ->
        ErrorPresentation.Toast(
          "操作过频，${error.retryAfter ?: 30}s 后重试",
          ToastType.Warning,
        )
      "SAFETY_EMERGENCY_CONTACT_LIMIT" ->
        ErrorPresentation.Toast("最多添加 3 位紧急联系人", ToastType.Warning)
      "SHARE_NOT_ALLOWED" ->
        ErrorPresentation.Toast(error.message.ifBlank { "暂不可分享" }, ToastType.Error)
      "NOT_FOUND" ->
        ErrorPresentation.Toast(
          error.message.ifBlank { "资源已失效" },
          ToastType.Info,
        )
      "NETWORK_UNAVAILABLE" -> ErrorPresentation.Toast("网络不可用", ToastType.Warning)
      "SERVICE_UNAVAILABLE", "INTERNAL_ERROR" ->
        ErrorPresentation.Toast("服务暂时繁忙，请稍后再试", ToastType.Error)
      "MATCH_SAME_GENDER_ONLY" ->
        ErrorPresentation.ModalDialog(
          title = "异性匹配即将开放",
          message = "我们正在准备完整的安全保障，敬请期待。",
          primaryCta = "我知道了",
        )
      "LOCAL_NOTICE" -> ErrorPresentation.Toast(error.message, ToastType.Info)
      "FEATURE_DISABLED" -> ErrorPresentation.Silent
      // 兜底
      else -> ErrorPresentation.Toast("操作失败 (${error.code})，请重试", ToastType.Error)
    }
}
