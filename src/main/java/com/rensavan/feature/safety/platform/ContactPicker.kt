/*
 * Returns a launcher function for picking one phone entry from the system contacts. The launcher
 * opens a pick intent over phone rows. The returned URI is then queried through the content
 * resolver for name and number. rememberUpdatedState keeps the result callback calling the newest
 * onPicked without re-registering the launcher.
 */
package com.rensavan.feature.safety.platform

import android.app.Activity
import android.content.Intent
import android.provider.ContactsContract
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalContext

/**
 * 从系统通讯录选一个联系人电话：返回的函数打开系统选择页，选中后以（姓名, 号码）回调 [onPicked]。
 * 取消选择时不回调；系统无通讯录应用时静默忽略。
 */
@Composable
fun rememberContactPicker(onPicked: (name: String, phone: String) -> Unit): () -> Unit {
    val context = LocalContext.current
    val currentOnPicked by rememberUpdatedState(onPicked)
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val uri = result.data?.data
        // A cancelled pick, or a result without a URI, ends here with no callback.
        if (result.resultCode != Activity.RESULT_OK || uri == null) return@rememberLauncherForActivityResult
        // The picked row is a phone data row, so its display name and number are read directly.
        context.contentResolver.query(
            uri,
            arrayOf(
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
            ),
            null,
            null,
            null,
        )?.use { cursor ->
            if (cursor.moveToFirst()) {
                // Null columns become empty strings, so onPicked receives two non-null values even
                // for a nameless entry.
                currentOnPicked(cursor.getString(0).orEmpty(), cursor.getString(1).orEmpty())
            }
        }
    }
    return remember(launcher) {
        {
            runCatching {
                launcher.launch(Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI))
            }
        }
    }
}
