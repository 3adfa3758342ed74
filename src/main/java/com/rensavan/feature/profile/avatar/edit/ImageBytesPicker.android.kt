/*
 * Opens the system photo picker limited to images and reads the chosen file fully into memory. The
 * activity-result launcher receives the uri. A coroutine then reads the bytes on Dispatchers.IO
 * and calls onPicked back on Main.
 */
package com.rensavan.feature.profile.avatar.edit

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 从相册挑一张图片并读出原始字节(不上传)。返回的函数打开系统图片选择器;
 * 取消选择或读取失败时不回调 [onPicked]。
 */
@Composable
fun rememberImageBytesPicker(onPicked: (ByteArray) -> Unit): () -> Unit {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val launcher = rememberLauncherForActivityResult(
        ActivityResultContracts.PickVisualMedia()
    ) { uri ->
        if (uri != null) {
            // On the main thread: onPicked navigates, and the composition's scope need not resume there.
            scope.launch(Dispatchers.Main) {
                val bytes = withContext(Dispatchers.IO) {
                    // runCatching turns any read exception into null, and so does a null stream,
                    // so a failure simply skips onPicked.
                    runCatching { context.contentResolver.openInputStream(uri)?.use { it.readBytes() } }.getOrNull()
                }
                if (bytes != null) onPicked(bytes)
            }
        }
    }
    // Each call of the returned lambda opens a new picker.
    return {
        launcher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
    }
}
