/*
 * Hands numbers to system apps via intents: rememberDialer keeps one AndroidDialer per Context,
 * whose dial and sms start ACTION_DIAL and ACTION_SENDTO intents and swallow any failure.
 */
package com.rensavan.feature.safety.platform

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext

/** 拨号 / 短信能力：把号码交给系统拨号盘或短信应用（不直接发出，由用户确认）。 */
interface DialerControls {
    fun dial(number: String)

    /** 打开系统短信编辑页，收件人为 [number]，正文预填 [body]。 */
    fun sms(number: String, body: String)
}

/** 当前 Context 上的拨号器；系统无拨号 / 短信应用时静默忽略。 */
@Composable
fun rememberDialer(): DialerControls {
    val context = LocalContext.current
    return remember(context) { AndroidDialer(context) }
}

private class AndroidDialer(private val context: Context) : DialerControls {
    override fun dial(number: String) {
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the held Context is not an
        // Activity.
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$number"))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        runCatching { context.startActivity(intent) }
    }

    override fun sms(number: String, body: String) {
        // sms_body is the extra that SMS apps read as the prefilled text.
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:$number"))
            .putExtra("sms_body", body)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        runCatching { context.startActivity(intent) }
    }
}
