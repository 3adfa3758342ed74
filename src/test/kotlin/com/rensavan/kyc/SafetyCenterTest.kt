/*
 * Exercises emergency contacts against a content provider registered under the contacts authority.
 * pickContact registers that provider, logs in, opens the safety center and taps add. It then
 * answers the activity the screen started for a result with a contacts data URI, so the app reads
 * the provider's row and opens its confirm dialog. It returns the logged-in user's phone. Tests
 * then confirm, edit or delete the contact. The SOS test grants location permissions and sets a
 * position before any of this runs.
 */
package com.rensavan.kyc

import android.Manifest
import android.app.Activity
import android.app.Application
import android.location.Location
import android.location.LocationManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ApplicationProvider
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.rensavan.appRules
import com.rensavan.awaitText
import com.rensavan.coach.awaitExact
import com.rensavan.loginToMain
import com.rensavan.coach.openSettingsRow
import com.rensavan.newAppCompose
import com.rensavan.scrollIn
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

/**
 * Issue 13: the safety center's emergency contacts, picked from the device's address book. The screen is 320dp wide:
 * wider, a text field in a dialog never lets Compose idle in Robolectric (robolectric/robolectric#8460).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h891dp")
class SafetyCenterTest {
    private val compose = newAppCompose()

    @get:Rule
    val rules = appRules(compose)

    /** The device's address book, holding one phone row. */
    class Contacts : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?) =
            MatrixCursor(p ?: arrayOf()).apply { addRow(arrayOf("李妈妈", "13812345678")) }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
    }

    /** Main → 我的 → 设置 → 安全中心 → add: the address book answers with its contact and the confirm dialog opens. */
    private fun pickContact(): String {
        // This registration must happen before the pick result is delivered, because the app
        // resolves the returned URI through this authority.
        Robolectric.setupContentProvider(Contacts::class.java, "com.android.contacts")
        val phone = compose.loginToMain().phone
        compose.openSettingsRow("安全中心")
        compose.awaitText("紧急联系人（最多 3 人）")
        compose.onNodeWithText("＋ 添加紧急联系人").scrollIn().performClick()
        // Takes the activity the add button started for a result and delivers RESULT_OK with a
        // contacts data row URI, as a contact picker would.
        compose.runOnUiThread {
            val shadow = shadowOf(compose.activity)
            val pick = shadow.nextStartedActivityForResult
            shadow.receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://com.android.contacts/data/1")))
        }
        // The dialog title is matched exactly because the add button's label also contains these
        // words.
        compose.awaitExact("添加紧急联系人")
        return phone
    }

    @Test
    fun addAndDeleteAnEmergencyContact() {
        pickContact()
        compose.onNodeWithText("确定").performClick()
        // The saved contact appears with the provider's number masked, keeping its first three and
        // last four digits.
        compose.awaitText("138****5678")
        compose.onNodeWithText("删除").performClick()
        // Deletion counts as done once no node shows the masked number. The wait allows up to 15
        // seconds.
        compose.waitUntil(15_000) { compose.onAllNodesWithText("138****5678").fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun contactWithAWrongPhoneIsRefused() {
        pickContact()
        // The second text field holds the phone. Clearing it and typing text with no digits makes
        // confirm fail validation.
        compose.onAllNodes(hasSetTextAction())[1].performTextClearance()
        compose.onAllNodes(hasSetTextAction())[1].performTextInput("无号码")
        compose.onNodeWithText("确定").performClick()
        compose.awaitText("请填写正确的联系电话")
    }

    @Test
    fun sosReportsMyPlaceAndOffersATextToMyContact() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // Permissions and a fresh GPS fix, stamped with the current time, are set before login so
        // a position is available when SOS is used.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 31.2304; longitude = 121.4737; accuracy = 5f; time = System.currentTimeMillis()
        })
        val phone = pickContact()
        compose.onNodeWithText("确定").performClick()
        compose.awaitText("138****5678")
        // SOS is triggered by a long press, not a tap.
        compose.onNodeWithText("SOS").performTouchInput { longClick() }
        compose.awaitText("发短信")
        compose.onNodeWithText("发短信").performClick()
        // Reads started activities until the first SENDTO intent. It throws if they run out before
        // one is found.
        val sms = generateSequence { shadowOf(app).nextStartedActivity }.first { it.action == Intent.ACTION_SENDTO }
        // The text goes to the contact's full, unmasked number, and its body opens with the app's
        // emergency wording.
        assertTrue(sms.dataString == "smsto:13812345678" && sms.getStringExtra("sms_body")!!.startsWith("【嗒搭】我遇到紧急情况，当前位置："))
        // The backend replacement logs each SOS it takes, with its sender and the contacts it was for.
        assertTrue(File("target/stub-server.log").readLines().any { it.startsWith("SOS from $phone at ") && it.endsWith("13812345678") })
    }
}
