/*
 * Declares five tone choices as plain enum constants with no attached data.
 */
package com.rensavan.design.component

enum class HomeCardTone {
    Primary,
    Secondary,
    Neutral,
    WarmTint,
    CoolTint,
}
