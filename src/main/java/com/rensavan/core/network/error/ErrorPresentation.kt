/*
 * These are the closed set of ways an error can be shown to the user, so a when over
 * ErrorPresentation must handle every variant.
 */
package com.rensavan.core.network.error

sealed class ErrorPresentation {
    data class Toast(val message: String, val type: ToastType = ToastType.Error) : ErrorPresentation()
    /**
     * Both buttons and the action default to null, so a dialog may carry only title and message.
     */
    data class ModalDialog(
        val title: String,
        val message: String,
        val primaryCta: String? = null,
        val primaryAction: ErrorAction? = null,
        val secondaryCta: String? = null,
    ) : ErrorPresentation()
    data class Page(val target: PageTarget) : ErrorPresentation()
    data class FormFieldError(val field: String, val message: String) : ErrorPresentation()
    data class EmptyState(val title: String, val description: String, val cta: String? = null) : ErrorPresentation()
    data class SystemAction(val action: ErrorAction) : ErrorPresentation()
    /**
     * A single shared instance that means nothing is shown.
     */
    object Silent : ErrorPresentation()
}
