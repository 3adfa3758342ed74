package com.rensavan

import android.app.Application
import android.content.ContentProvider
import android.content.pm.PackageManager
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.rules.ActivityScenarioRule
import com.rensavan.android.MainActivity
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.junit.rules.TestWatcher
import org.junit.runner.Description
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric

typealias AppCompose = AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>

/** The app as Android starts it (SbApplication and the manifest's providers, then MainActivity), Koin stopped after each test. */
fun appRules(compose: AppCompose): TestRule =
    RuleChain.outerRule(object : TestWatcher() {
        override fun starting(description: Description) { installManifestProviders() }
        override fun finished(description: Description) { stopKoin() }
    }).around(compose)

/** Robolectric creates no ContentProvider by itself; Android creates the manifest's before the first activity. */
fun installManifestProviders() {
    val app = ApplicationProvider.getApplicationContext<Application>()
    app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers.orEmpty().forEach {
        @Suppress("UNCHECKED_CAST")
        Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it)
    }
}

fun newAppCompose(): AppCompose = createAndroidComposeRule<MainActivity>()

/** Waits (real time: the app talks to the backend replacement) until a node with [text] shows. */
fun ComposeTestRule.awaitText(text: String, millis: Long = 15_000) =
    waitUntil(millis) { onAllNodesWithText(text, substring = true, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }

/** Every text on every window (the screen and its dialogs), in tree order. */
fun ComposeTestRule.screenTexts(): List<String> =
    onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().flatMap { it.texts() }

fun SemanticsNode.texts(): List<String> =
    (config.getOrNull(SemanticsProperties.Text)?.map { it.text }.orEmpty() +
        listOfNotNull(config.getOrNull(SemanticsProperties.EditableText)?.text)) +
        children.flatMap { it.texts() }

/** Brings the node into view where a scrolling container holds it (a tap lands where the node is drawn). */
fun SemanticsNodeInteraction.scrollIn(): SemanticsNodeInteraction = apply { runCatching { performScrollTo() } }
