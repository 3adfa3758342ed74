/*
 * Drives the avatar edit screen through a single Ui state flow plus a toast flow for one-off
 * messages. load decodes the picked bytes into an image, rotate swaps in a turned copy, and submit
 * runs the caller's encoder on the work dispatcher, uploads the bytes, then saves the returned
 * URL. A successful save emits the new profile on AvatarEditBridge.changed before marking done.
 * Any failure clears uploading so the user can try again.
 */
package com.rensavan.feature.profile.avatar.edit

import androidx.compose.ui.graphics.ImageBitmap
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rensavan.feature.profile.data.model.SelfProfile
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 头像编辑:加载图片 → 旋转 → 提交:在 [work] 上编码 → upload → saveAvatar 写回。
 *
 *  - 编码返 null、upload 抛错、saveAvatar 失败 → 清 uploading + toast。
 *  - 成功:[AvatarEditBridge] 广播新档案 + [Ui.done] 置 true。
 *  - 上传中旋转短路;上传中/已完成时再次提交短路。
 */
class AvatarEditViewModel(
    private val upload: suspend (ByteArray) -> String,
    private val saveAvatar: suspend (url: String) -> Result<SelfProfile>,
    private val decode: suspend (ByteArray) -> ImageBitmap? = { decodeForAvatarEdit(it) },
    private val work: CoroutineDispatcher = Dispatchers.Default,
) : ViewModel() {

    // decoding starts true so the screen shows loading before load finishes, and once done is true
    // every later submit returns early.
    data class Ui(
        val image: ImageBitmap? = null,
        val decoding: Boolean = true,
        val uploading: Boolean = false,
        val done: Boolean = false,
    )

    private val _ui = MutableStateFlow(Ui())
    val ui: StateFlow<Ui> = _ui.asStateFlow()

    // tryEmit never suspends, and the single buffer slot lets one undelivered message wait for a
    // slow collector while further ones are dropped.
    private val _toast = MutableSharedFlow<String>(extraBufferCapacity = 1)
    val toast: SharedFlow<String> = _toast.asSharedFlow()

    // The Job is returned so callers can wait for or cancel decoding, and decoding is set again so
    // a repeated load shows loading.
    fun load(bytes: ByteArray): Job = viewModelScope.launch {
        _ui.update { it.copy(decoding = true) }
        val bmp = decode(bytes)
        if (bmp == null) {
            _ui.update { it.copy(decoding = false) }
            _toast.tryEmit("这张图片打不开，换一张试试")
        } else {
            _ui.update { it.copy(image = bmp, decoding = false) }
        }
    }

    /** 把当前图像顺时针旋转 90°;无图或上传中时忽略。 */
    fun rotate() {
        val cur = _ui.value.image ?: return
        if (_ui.value.uploading) return
        _ui.update { it.copy(image = rotate90(cur)) }
    }

    /**
     * 提交:在 [work] 上跑 [encode] → upload → saveAvatar。
     * 成功置 done;编码返 null、上传或保存失败 → toast 且清 uploading。
     */
    fun submit(encode: suspend () -> ByteArray?) {
        // uploading is set before the coroutine starts, so a second tap in the same frame already
        // sees it and returns.
        if (_ui.value.uploading || _ui.value.done) return
        _ui.update { it.copy(uploading = true) }
        viewModelScope.launch {
            val jpg = withContext(work) { encode() }
            if (jpg == null) {
                fail("这张图片处理失败，换一张试试")
                return@launch
            }
            val url = try {
                upload(jpg)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                fail("头像上传失败，请稍后重试")
                return@launch
            }
            saveAvatar(url)
                .onSuccess { prof ->
                    AvatarEditBridge.changed.tryEmit(prof) // 先广播
                    _ui.update { it.copy(uploading = false, done = true) } // 再置 done
                }
                .onFailure { e -> fail(e.message ?: "头像更新失败") }
        }
    }

    // done stays false here, so submit can be called again after a failure.
    private fun fail(msg: String) {
        _ui.update { it.copy(uploading = false) }
        _toast.tryEmit(msg)
    }
}
