/*
 * Manages a review form for one order: the setters copy input into a state flow, and submit checks
 * the rating, calls the repository, then maps the result to submitted or an error message.
 */
package com.rensavan.feature.coach.review

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rensavan.core.common.api.SbErrorException
import com.rensavan.feature.coach.data.CoachRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class CoachReviewViewModel(
    private val repo: CoachRepository,
    private val orderId: String
) : ViewModel() {

    private val _ui = MutableStateFlow(CoachReviewUiState())
    val ui: StateFlow<CoachReviewUiState> = _ui.asStateFlow()

    fun setRating(v: Int) = _ui.update { it.copy(rating = v) }
    fun setComment(v: String) = _ui.update { it.copy(comment = v) }

    fun submit() = viewModelScope.launch {
        val s = _ui.value
        // A rating outside 1..5, such as the default 0, sets an error without calling the
        // repository.
        if (s.rating !in 1..5) {
            _ui.update { it.copy(error = "请先打分") }
            return@launch
        }
        // submitting stays true until the success or failure handler clears it.
        _ui.update { it.copy(submitting = true, error = null) }
        // A blank comment is sent as null.
        repo.submitReview(orderId, s.rating, s.comment.ifBlank { null })
            .onSuccess { _ui.update { cur -> cur.copy(submitting = false, submitted = true) } }
            .onFailure { e ->
                val code = (e as? SbErrorException)?.error?.code
                // Two known codes get fixed messages; any other failure uses the error's own
                // message, or a generic fallback.
                val msg = when (code) {
                    "COACH_REVIEW_DUPLICATE" -> "您已评价过此订单"
                    "BOOKING_ORDER_STATUS_CONFLICT" -> "订单未完成，暂不可评价"
                    else -> (e as? SbErrorException)?.error?.message ?: "提交失败"
                }
                _ui.update { cur -> cur.copy(submitting = false, error = msg) }
            }
    }
}
