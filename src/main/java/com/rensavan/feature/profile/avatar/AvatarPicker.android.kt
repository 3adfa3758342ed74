/*
 * Builds a remembered callback that opens the system photo picker limited to images. When the user
 * picks one, a coroutine tied to the composition resolves biz to an upload type and uploads the
 * image. onUploading(true) fires before that work and onUploading(false) after it, and onResult
 * then gets the uploaded URL or the failure. Dismissing the picker gives a null uri, so neither
 * callback fires.
 */
package com.rensavan.feature.profile.avatar

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import com.rensavan.core.upload.UploadManager
import kotlinx.coroutines.launch
import org.koin.compose.currentKoinScope

@Composable
fun rememberAvatarPicker(
    onUploading: (Boolean) -> Unit,
    onResult: (Result<String>) -> Unit,
    biz: String,
): () -> Unit {
    val scope = currentKoinScope()
    // Keyed on the Koin scope, so the UploadManager is looked up again only when the scope
    // changes, not on every recomposition.
    val uploadManager = remember(scope) { scope.get<UploadManager>() }
    val coroutineScope = rememberCoroutineScope()
    val launcher = rememberLauncherForActivityResult(
        ActivityResultContracts.PickVisualMedia()
    ) { uri ->
        if (uri != null) {
            onUploading(true)
            coroutineScope.launch {
                // An unknown biz returns before any upload starts, but it still clears the
                // uploading flag first.
                val bizType = resolveBizType(biz).getOrElse { e ->
                    // DiagRecorder.err already fired inside resolveBizType.
                    onUploading(false)
                    onResult(Result.failure(e))
                    return@launch
                }
                val res = uploadManager.uploadImage(uri, bizType).map { it.url }
                onUploading(false)
                onResult(res)
            }
        }
    }

    return {
        launcher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
    }
}
