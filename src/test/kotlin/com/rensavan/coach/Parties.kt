package com.rensavan.coach

import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import com.rensavan.AppCompose
import com.rensavan.awaitText
import com.rensavan.loginNewUser
import com.rensavan.newPhone
import com.rensavan.scrollIn
import com.rensavan.smsCode
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.net.URI
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/** A new user logged in through the app's SMS login, profile filled in, on the main screen. */

/** Waits until a node whose whole text is [text] shows (awaitText also takes longer texts holding it). */
fun ComposeTestRule.awaitExact(text: String) =
    waitUntil(15_000) { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

/** Main → 我的 → the settings icon → the settings row [row]. */
fun ComposeTestRule.openSettingsRow(row: String) {
    onNodeWithText("我的").performClick()
    waitUntil(15_000) { onAllNodesWithContentDescription("设置").fetchSemanticsNodes().isNotEmpty() }
    onNodeWithContentDescription("设置").performClick()
    awaitText(row)
    onNodeWithText(row).scrollIn().performClick()
}

/** Scrolls the screen's list until a node with [text] is in view (the list loads from the backend replacement first). */
fun ComposeTestRule.scrollListTo(text: String) =
    waitUntil(15_000) { runCatching { onAllNodes(hasScrollToNodeAction())[0].performScrollToNode(hasText(text)) }.isSuccess }

/** Android's back, [times] over (the system back the screens' BackHandlers and the nav host take). */
fun AppCompose.back(times: Int = 1) = repeat(times) {
    runOnUiThread { activity.onBackPressedDispatcher.onBackPressed() }
    waitForIdle()
}

/** From a screen [screens] back presses above the main screen: 我的 → 我的订单 → the tab [tab]. */
fun AppCompose.openMyOrders(screens: Int, tab: String) {
    back(screens)
    awaitText("首页")
    onNodeWithText("我的").performClick()
    awaitText("我的订单")
    onNodeWithText("我的订单").scrollIn().performClick()
    awaitText(tab)
    onNodeWithText(tab).performClick()
}

/** The other party of a job (a coach, a venue owner), signed in through the backend replacement's HTTP API. */
class Party(val nickname: String) {
    private var token: String? = null

    init {
        val phone = newPhone()
        call("POST", "auth/sms-code/send", """{"phone":"$phone"}""")
        val code = (1..50).firstNotNullOf { smsCode(phone) ?: null.also { Thread.sleep(100) } }
        token = call("POST", "auth/sms-login", """{"phone":"$phone","code":"$code"}""").jsonObject.str("accessToken")
        call("PATCH", "users/me/profile", """{"nickname":"$nickname","gender":"MALE","city":"上海"}""")
    }

    /** The `data` of the answer; fails on an error answer. */
    fun call(method: String, path: String, body: String? = null): JsonElement {
        val req = HttpRequest.newBuilder(URI("http://localhost:8787/api/v1/$path"))
            .header("Content-Type", "application/json")
            .method(method, body?.let { HttpRequest.BodyPublishers.ofString(it) } ?: HttpRequest.BodyPublishers.noBody())
        token?.let { req.header("Authorization", "Bearer $it") }
        val res = HttpClient.newHttpClient().send(req.build(), HttpResponse.BodyHandlers.ofString())
        check(res.statusCode() < 400) { "$method $path: ${res.body()}" }
        return Json.parseToJsonElement(res.body()).jsonObject["data"] ?: JsonObject(emptyMap())
    }
}

fun JsonObject.str(key: String) = getValue(key).jsonPrimitive.content

/** A valid mainland ID number (checksum computed), for two-factor checks. */
fun idNumber(body17: String = "11010519491231002"): String {
    val w = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
    return body17 + "10X98765432"[body17.indices.sumOf { (body17[it] - '0') * w[it] } % 11]
}
