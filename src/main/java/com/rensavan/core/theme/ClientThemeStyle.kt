/*
 * Theme styles a client can pick; ThemeController stores and matches them by name.
 */
package com.rensavan.core.theme

enum class ClientThemeStyle {
    DEFAULT,
    FEMALE_FRIENDLY,
    MINIMAL,
    CUSTOM,
}
