/*
 * Holds the editing state for a new venue dynamic and publishes it. Each edit copies the single
 * state value into the StateFlow. Submit returns early while uploading or submitting, and rejects
 * a post with neither text nor images. Otherwise it calls the repository in viewModelScope and
 * writes the result back to that state.
 */
package com.rensavan.feature.venue.dynamic.compose

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.rensavan.feature.venue.dynamic.api.dto.CreateVenueDynamicRequest
import com.rensavan.feature.venue.dynamic.data.VenueDynamicRepository

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

// ── ViewModel ──────────────────────────────────────────────────────────────

class VenueDynamicComposeViewModel(private val repo: VenueDynamicRepository) : ViewModel() {

    private val _ui = MutableStateFlow(VenueDynamicComposeUiState())
    val ui = _ui.asStateFlow()

    /**
     * Changing type or content clears any earlier validation error.
     */
    fun onType(t: String) { _ui.value = _ui.value.copy(type = t, error = null) }
    fun onContent(s: String) { _ui.value = _ui.value.copy(content = s, error = null) }

    fun onAddImage(url: String) {
        _ui.value = _ui.value.copy(imageUrls = _ui.value.imageUrls + url)
    }

    fun onRemoveImage(url: String) {
        // Duplicate URLs are kept, and minus drops only the first match, so a URL added twice
        // needs two removals.
        _ui.value = _ui.value.copy(imageUrls = _ui.value.imageUrls - url)
    }

    fun setUploading(b: Boolean) { _ui.value = _ui.value.copy(uploading = b) }

    fun submit(venueId: String) {
        val s = _ui.value
        if (s.submitting || s.uploading) return
        if (s.content.isBlank() && s.imageUrls.isEmpty()) {
            _ui.value = s.copy(error = "请填写动态内容或添加图片")
            return
        }
        viewModelScope.launch {
            _ui.value = _ui.value.copy(submitting = true, error = null)
            // Fields are read when the coroutine runs, and content that is only whitespace, such
            // as "  ", is sent as null.
            val result = repo.publish(
                venueId,
                CreateVenueDynamicRequest(
                    type = _ui.value.type,
                    content = _ui.value.content.trim().ifBlank { null },
                    imageUrls = _ui.value.imageUrls,
                ),
            )
            // On success, submitting stays true, so any later submit call returns early.
            result.onSuccess {
                _ui.value = _ui.value.copy(done = true)
            }.onFailure { e ->
                _ui.value = _ui.value.copy(submitting = false)
            }
        }
    }
}
