/*
 * Checks the upgrade prompt shown after the privacy consent at start, once for an optional release
 * and once for a forced one. A Published annotation on a test describes the release. The outer
 * TestWatcher reads it, starts a separate stub server process on a free port with that release in
 * its environment, waits until the port accepts connections, and loads a Koin module that points
 * only UpgradeRemote at it. RuleChain runs this watcher before appRules, and finished destroys the
 * process after each test.
 */
package com.rensavan.shell

import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.test.espresso.Espresso
import com.rensavan.appRules
import com.rensavan.awaitText
import com.rensavan.core.data.auth.AuthStateHolder
import com.rensavan.core.network.ktor.SbHttpClientFactory
import com.rensavan.core.network.ktor.SbNetworkConfig
import com.rensavan.core.network.ktor.installSbAuth
import com.rensavan.feature.upgrade.api.UpgradeRemote
import com.rensavan.newAppCompose
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.rules.TestWatcher
import org.junit.runner.Description
import org.junit.runner.RunWith
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.ServerSocket
import java.net.Socket

/** The release a test's own backend replacement publishes (its SB_STUB_* upgrade settings). */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class Published(val code: Int, val name: String, val minCode: Int = 0)

/**
 * Job 6: the upgrade prompt at start. The shared backend replacement publishes no release, so each test starts its
 * own on a free port with the release in its settings, and the app's upgrade check talks to it (the rest of the app
 * stays on the shared one). The manifest's app is 1.0.0, build 1.
 */
@RunWith(RobolectricTestRunner::class)
class UpgradeTest {
    private val compose = newAppCompose()
    /**
     * Set only for tests carrying Published. Otherwise it stays null and finished has nothing to
     * stop.
     */
    private var server: Process? = null

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : TestWatcher() {
        override fun starting(description: Description) {
            // A test without the annotation runs with no extra server or module.
            val release = description.getAnnotation(Published::class.java) ?: return
            // Binds port 0 to get a free port, then releases it at once so the child process can
            // bind it.
            val port = ServerSocket(0).use { it.localPort }
            // The jar and log paths are relative to the working directory.
            server = ProcessBuilder(File(System.getProperty("java.home"), "bin/java").path, "-jar", "target/stub-server.jar", "$port")
                .redirectErrorStream(true).redirectOutput(File("target/stub-upgrade.log")).apply {
                    environment()["SB_STUB_LATEST_VERSION_CODE"] = "${release.code}"
                    environment()["SB_STUB_LATEST_VERSION_NAME"] = release.name
                    environment()["SB_STUB_MIN_VERSION_CODE"] = "${release.minCode}"
                    // The url contains the release name, which the forced test checks in the
                    // opened intent.
                    environment()["SB_STUB_UPGRADE_URL"] = "https://download.example.com/sb-${release.name}.apk"
                }.start()
            val deadline = System.currentTimeMillis() + 30_000
            // Polls every 200 ms until a connection succeeds, and fails the test after 30 seconds.
            while (runCatching { Socket("localhost", port).close() }.isFailure) {
                check(System.currentTimeMillis() < deadline) { "upgrade server did not start" }
                Thread.sleep(200)
            }
            loadKoinModules(module {
                single {
                    // Copies the app's network config with only the base url changed. The client
                    // installs the same auth holder, so upgrade calls carry the app's login like
                    // the rest of the app.
                    val config = get<SbNetworkConfig>().copy(baseUrl = "http://localhost:$port/api/v1/")
                    UpgradeRemote(SbHttpClientFactory.create(config) { installSbAuth(get<AuthStateHolder>()) })
                }
            })
        }

        override fun finished(description: Description) {
            server?.destroy()
        }
    }).around(appRules(compose))

    @Test
    @Published(code = 2, name = "1.1.0")
    fun anOptionalUpgradeIsOfferedAtStartAndLaterLetsTheUserGoOn() {
        // The upgrade check follows consent. Here code 2 is above the build 1, and minCode 0 does
        // not exceed 1, so the prompt is optional.
        compose.awaitText("隐私保护提示")
        compose.onNodeWithText("同意并继续").performClick()
        compose.see("发现新版本 1.1.0")
        compose.see("当前版本 1.0.0，新版本 1.1.0 已发布。")
        compose.onNodeWithText("稍后再说").performClick()
        compose.see("手机号登录")
        assertTrue(compose.onAllNodesWithText("发现新版本 1.1.0").fetchSemanticsNodes().isEmpty())
    }

    @Test
    @Published(code = 3, name = "1.2.0", minCode = 2)
    fun aBuildBelowTheMinimumMustUpgradeAndCannotDismissThePrompt() {
        // Build 1 is below minCode 2, so the update is forced and 稍后再说 must be absent.
        compose.awaitText("隐私保护提示")
        compose.onNodeWithText("同意并继续").performClick()
        compose.see("本次为必要更新，升级后才能继续使用")
        assertTrue(compose.onAllNodesWithText("稍后再说").fetchSemanticsNodes().isEmpty())
        // Unlike pressBack, this does not throw if back would close the app.
        Espresso.pressBackUnconditionally()
        compose.onNodeWithText("立即升级").performClick()
        val app = ApplicationProvider.getApplicationContext<Application>()
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://download.example.com/sb-1.2.0.apk", opened.dataString)
        // Forced: the prompt stays after back and after the download opened.
        compose.see("本次为必要更新，升级后才能继续使用")
    }
}
