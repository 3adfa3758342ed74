/*
 * Toast severity levels; a Toast without an explicit type uses Error.
 */
package com.rensavan.core.network.error

enum class ToastType {
    Info, Success, Warning, Error,
}
