package com.rensavan.shell

import androidx.compose.ui.test.junit4.ComposeTestRule
import com.rensavan.awaitText
import com.rensavan.screenTexts

/** [awaitText] that prints the screen's texts when the text never shows (what the screen showed instead). */
fun ComposeTestRule.see(text: String, millis: Long = 15_000) {
    try { awaitText(text, millis) } catch (e: Throwable) {
        println("DUMP waiting for $text: " + screenTexts().joinToString(" | ")); throw e
    }
}
