/*
 * Keeps the review form in a state flow the UI edits through the setters; submit checks the
 * rating, calls the repository and writes the outcome back into that state.
 */
package com.rensavan.feature.activity.review

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.rensavan.core.common.api.SbErrorException
import com.rensavan.feature.activity.data.ActivityRepository

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class ActivityReviewViewModel(
    private val repo: ActivityRepository,
    private val activityId: String,
) : ViewModel() {

    private val _ui = MutableStateFlow(ActivityReviewUiState())
    val ui: StateFlow<ActivityReviewUiState> = _ui.asStateFlow()

    fun setRating(v: Int) = _ui.update { it.copy(rating = v) }
    fun setComment(v: String) = _ui.update { it.copy(comment = v) }

    fun submit(): Job = viewModelScope.launch {
        // Rating and comment are read once here, so edits during the request are not sent.
        val state = _ui.value
        // A rating outside 1 to 5, including the default 0, sets an error and skips the repository
        // call.
        if (state.rating !in 1..5) {
            _ui.update { it.copy(error = "请先打分") }
            return@launch
        }
        _ui.update { it.copy(submitting = true, error = null) }
        // A blank comment is sent as no comment at all
        val res = repo.submitReview(activityId, state.rating, state.comment.ifBlank { null })
        _ui.update {
            if (res.isSuccess) {
                it.copy(submitting = false, submitted = true)
            } else {
                // The message comes from an SbErrorException's error when one is present,
                // otherwise a fixed fallback.
                it.copy(
                    submitting = false,
                    submitted = false,
                    error = (res.exceptionOrNull() as? SbErrorException)?.error?.message
                        ?: "提交失败",
                )
            }
        }
    }
}
