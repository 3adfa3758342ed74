package com.rensavan

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.rensavan.android.MainActivity
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * README's start command: launches the app in Robolectric as Android would (SbApplication, then MainActivity,
 * optionally with a deep link in its sb_deeplink extra), runs the given steps, then prints the texts on the
 * screen and saves a screenshot of each window under target/.
 *
 *   -Dsb.deeplink=ROUTE            the sb_deeplink extra
 *   -Dsb.steps="tap:TEXT|input:TEXT=VALUE|wait:TEXT|sleep:MS|code:PHONE"   separated by |; input types into the field
 *                                  showing TEXT; code types the SMS code the backend replacement sent to PHONE
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        installManifestProviders()
        val intent = Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java)
        System.getProperty("sb.deeplink")?.takeIf { it.isNotBlank() }?.let { intent.putExtra("sb_deeplink", it) }
        ActivityScenario.launch<MainActivity>(intent).use {
            settle()
            System.getProperty("sb.steps").orEmpty().split('|').filter { it.isNotBlank() }.forEach { step ->
                val (verb, arg) = step.split(':', limit = 2).let { it[0].trim() to it.getOrElse(1) { "" } }
                println("step: $step")
                when (verb) {
                    "tap" -> compose.onAllNodes(hasText(arg, substring = true), useUnmergedTree = true)[0].scrollIn().performClick()
                    "input" -> {
                        val (label, value) = arg.split('=', limit = 2)
                        compose.onAllNodes(hasSetTextAction() and hasText(label, substring = true))[0].scrollIn().performTextInput(value)
                    }
                    "wait" -> compose.waitUntil(20_000) {
                        compose.onAllNodes(hasText(arg, substring = true), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
                    }
                    "sleep" -> Thread.sleep(arg.toLong())
                    "code" -> {
                        compose.waitUntil(15_000) { smsCode(arg) != null }
                        compose.enterSmsCode(smsCode(arg)!!)
                    }
                    else -> error("unknown step $step")
                }
                settle()
            }
            val roots = compose.onAllNodes(isRoot(), useUnmergedTree = true)
            println("---- screen texts ----")
            roots.fetchSemanticsNodes().forEachIndexed { i, root ->
                println("[window $i]")
                root.texts().forEach { println("  $it") }
            }
            File("target").mkdirs()
            roots.fetchSemanticsNodes().indices.forEach { i ->
                val file = File("target/screen-$i.png")
                // Each window's Compose view drawn into a bitmap (Robolectric's native graphics).
                val view = (roots[i].fetchSemanticsNode().root as ViewRootForTest).view
                val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                file.outputStream().use { out -> bitmap.compress(Bitmap.CompressFormat.PNG, 100, out) }
                println("screenshot: ${file.absolutePath}")
            }
        }
        stopKoin()
    }

    /** Idle, with time for the app's network calls to the backend replacement. */
    private fun settle() {
        repeat(3) {
            compose.waitForIdle()
            Thread.sleep(700)
        }
        compose.waitForIdle()
    }

}
