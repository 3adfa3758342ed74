/*
 * Follow-up actions an ErrorPresentation can attach, such as ModalDialog's primaryAction.
 */
package com.rensavan.core.network.error

enum class ErrorAction {
  LogoutToAuth,
  ContactSupport,
  NavToProfileSetup,
  HideEntry,
  RetryAfterCountdown,
  OpenSettings,
}
