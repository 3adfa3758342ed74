/*
 * Wraps each CoachRemote call in a Result: the call runs inside runCatching, any failure goes
 * through mapThrowable via recoverCatching, and a failure that is then an SbErrorException has its
 * code and message recorded by DiagRecorder. Only apply and submitReview also emit that error on
 * the bus; the other calls only record it. getCoachByUserId records first and then turns NOT_FOUND
 * or FEATURE_DISABLED failures into a successful null, so those cases are still logged. The class
 * holds no state besides the remote and the bus.
 */
package com.rensavan.feature.coach.data

import com.rensavan.core.common.api.SbErrorException
import com.rensavan.core.diag.DiagRecorder
import com.rensavan.core.network.error.ErrorEventBus
import com.rensavan.core.network.error.ErrorMapper
import com.rensavan.core.network.error.mapThrowable
import com.rensavan.feature.coach.api.CoachRemote
import com.rensavan.feature.coach.api.dto.CoachDto
import com.rensavan.feature.coach.api.dto.CreateCoachRequest
import com.rensavan.feature.coach.data.dto.CoachReviewDto
import com.rensavan.feature.coach.data.dto.CoachReviewListResponse

/**
 * The bus defaults to a new ErrorEventBus built with a fresh ErrorMapper, so a caller who wants
 * emitted errors on a bus shared elsewhere must pass that instance in.
 */
class CoachRepository(
  private val remote: CoachRemote,
  private val bus: ErrorEventBus = ErrorEventBus(ErrorMapper()),
) {

  /**
   * Both also steps see the same failed Result and return it unchanged, so the error is recorded
   * first, then emitted, and the caller still gets the mapped failure. A failure that is not an
   * SbErrorException is neither recorded nor emitted.
   */
  suspend fun apply(req: CreateCoachRequest): Result<CoachDto> =
    runCatching { remote.apply(req) }
      .recoverCatching { mapThrowable(it) }
      .also { (it.exceptionOrNull() as? com.rensavan.core.common.api.SbErrorException)?.let { ex -> DiagRecorder.err(ex.error.code, ex.error.message) } }
      .also { (it.exceptionOrNull() as? SbErrorException)?.let { ex -> bus.emit(ex.error) } }

  /**
   * A null coach passes through as a success. Failures are only recorded here and never emitted on
   * the bus.
   */
  suspend fun me(): Result<CoachDto?> =
    runCatching { remote.me() }
      .recoverCatching { mapThrowable(it) }
      .also { (it.exceptionOrNull() as? com.rensavan.core.common.api.SbErrorException)?.let { ex -> DiagRecorder.err(ex.error.code, ex.error.message) } }

  /**
   * The optional filters default to null and are passed to remote.list by position in this same
   * order, so a reordered remote signature would silently swap values such as priceMin and
   * priceMax.
   */
  suspend fun list(
    lat: Double,
    lng: Double,
    radius: Int? = null,
    sport: String? = null,
    limit: Int? = null,
    priceMin: Int? = null,
    priceMax: Int? = null,
  ): Result<List<CoachDto>> =
    runCatching { remote.list(lat, lng, radius, sport, limit, priceMin, priceMax) }
      .recoverCatching { mapThrowable(it) }
      .also { (it.exceptionOrNull() as? com.rensavan.core.common.api.SbErrorException)?.let { ex -> DiagRecorder.err(ex.error.code, ex.error.message) } }

  /**
   * Uses the same record-only chain as me, so a failure that is not an SbErrorException reaches
   * the caller with no diagnostic entry.
   */
  suspend fun detail(id: String): Result<CoachDto> =
    runCatching { remote.detail(id) }
      .recoverCatching { mapThrowable(it) }
      .also { (it.exceptionOrNull() as? com.rensavan.core.common.api.SbErrorException)?.let { ex -> DiagRecorder.err(ex.error.code, ex.error.message) } }

  // Returns null when the user has no coach profile (NOT_FOUND / FEATURE_DISABLED)
  suspend fun getCoachByUserId(userId: String): Result<CoachDto?> =
    runCatching { remote.getCoachByUserId(userId) }
      .recoverCatching { mapThrowable(it) }
      .also { (it.exceptionOrNull() as? com.rensavan.core.common.api.SbErrorException)?.let { ex -> DiagRecorder.err(ex.error.code, ex.error.message) } }
      .recoverCatching { e ->
        if (e is SbErrorException && (e.error.code == "NOT_FOUND" || e.error.code == "FEATURE_DISABLED")) null
        else throw e
      }

  // Submit a coach review for an order
  suspend fun submitReview(orderId: String, rating: Int, comment: String?): Result<CoachReviewDto> =
    runCatching { remote.submitReview(orderId, rating, comment) }
      .recoverCatching { mapThrowable(it) }
      .also { (it.exceptionOrNull() as? SbErrorException)?.let { ex -> DiagRecorder.err(ex.error.code, ex.error.message) } }
      .also { (it.exceptionOrNull() as? SbErrorException)?.let { ex -> bus.emit(ex.error) } }

  // List coach reviews
  suspend fun listReviews(coachId: String): Result<CoachReviewListResponse> =
    runCatching { remote.listReviews(coachId) }
      .recoverCatching { mapThrowable(it) }
      .also { (it.exceptionOrNull() as? SbErrorException)?.let { ex -> DiagRecorder.err(ex.error.code, ex.error.message) } }
}
