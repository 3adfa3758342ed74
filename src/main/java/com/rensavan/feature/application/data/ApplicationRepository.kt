/*
 * Turns each ApplicationRemote call into a Kotlin Result without sharing any state beyond the
 * remote, so the six methods can be called in any order. Each follows the same path: the remote
 * call runs in runCatching, a failure is passed to mapThrowable inside recoverCatching, the
 * resulting failure is checked for SbErrorException and logged, then the Result is returned. A
 * success passes through recoverCatching untouched.
 */
package com.rensavan.feature.application.data

import com.rensavan.core.common.api.SbErrorException
import com.rensavan.core.diag.DiagRecorder
import com.rensavan.core.network.error.mapThrowable
import com.rensavan.feature.application.api.ApplicationRemote
import com.rensavan.feature.application.api.dto.ApplicantSummaryDto
import com.rensavan.feature.application.api.dto.ApplicationActionResponse
import com.rensavan.feature.application.api.dto.ApplicationListResponse
import com.rensavan.feature.application.api.dto.ApplicationResponse
import com.rensavan.feature.application.api.dto.CreateApplicationRequest
import com.rensavan.feature.application.api.dto.SuggestedTextDto
import com.rensavan.feature.match.invite.plan.InvitePlanFields

/**
 * Repository over [ApplicationRemote]. Each call wraps the remote in `runCatching`,
 * passes failures through `mapThrowable` and records [SbErrorException] failures
 * in [DiagRecorder].
 */
class ApplicationRepository(
    private val remote: ApplicationRemote,
) {
    /**
     * With no plan given, the default InvitePlanFields() supplies every plan field;
     * suggestedTextId and note default to null and are forwarded as null.
     */
    suspend fun create(
        femaleUid: String,
        suggestedTextId: String? = null,
        note: String? = null,
        plan: InvitePlanFields = InvitePlanFields(),
    ): Result<ApplicationResponse> {
        // Every InvitePlanFields value is copied field by field, so a field added to the plan
        // reaches the request only if it is also added here.
        val result = runCatching {
            remote.create(
                CreateApplicationRequest(
                    femaleUid = femaleUid,
                    suggestedTextId = suggestedTextId,
                    note = note,
                    scheduledAtMs = plan.scheduledAtMs,
                    locationKind = plan.locationKind,
                    locationText = plan.locationText,
                    locationLat = plan.locationLat,
                    locationLng = plan.locationLng,
                    routeId = plan.routeId,
                    venueId = plan.venueId,
                    venueOrderId = plan.venueOrderId,
                    payMode = plan.payMode,
                ),
            )
        }.recoverCatching { mapThrowable(it) }
        // recoverCatching captures whatever mapThrowable throws, so the exception tested here is
        // the mapped one rather than the one from the remote; failures of any other type are
        // returned without being recorded.
        result.exceptionOrNull()?.let { e ->
            if (e is SbErrorException) DiagRecorder.err(e.error.code, e.error.message)
        }
        // The Result is returned whether or not it was logged, so the caller still decides how to
        // show the failure.
        return result
    }

    /**
     * page and pageSize are forwarded without checks; the defaults ask for page 1 with 20 items,
     * and a null role or status is sent as null.
     */
    suspend fun list(
        role: String? = null,
        status: String? = null,
        page: Int = 1,
        pageSize: Int = 20,
    ): Result<ApplicationListResponse> {
        val result = runCatching { remote.list(role, status, page, pageSize) }
            .recoverCatching { mapThrowable(it) }
        result.exceptionOrNull()?.let { e ->
            if (e is SbErrorException) DiagRecorder.err(e.error.code, e.error.message)
        }
        return result
    }

    /**
     * accept and reject both take an application id and differ only in which remote call they
     * make.
     */
    suspend fun accept(id: String): Result<ApplicationActionResponse> {
        val result = runCatching { remote.accept(id) }.recoverCatching { mapThrowable(it) }
        result.exceptionOrNull()?.let { e ->
            if (e is SbErrorException) DiagRecorder.err(e.error.code, e.error.message)
        }
        return result
    }

    suspend fun reject(id: String): Result<ApplicationActionResponse> {
        val result = runCatching { remote.reject(id) }.recoverCatching { mapThrowable(it) }
        result.exceptionOrNull()?.let { e ->
            if (e is SbErrorException) DiagRecorder.err(e.error.code, e.error.message)
        }
        return result
    }

    suspend fun suggestedTexts(): Result<List<SuggestedTextDto>> {
        // Only the texts list is kept from the remote response, and reading it happens inside the
        // same runCatching.
        val result = runCatching { remote.suggestedTexts().texts }
            .recoverCatching { mapThrowable(it) }
        result.exceptionOrNull()?.let { e ->
            if (e is SbErrorException) DiagRecorder.err(e.error.code, e.error.message)
        }
        return result
    }

    suspend fun applicantSummary(id: String): Result<ApplicantSummaryDto> {
        val result = runCatching { remote.applicantSummary(id) }
            .recoverCatching { mapThrowable(it) }
        result.exceptionOrNull()?.let { e ->
            if (e is SbErrorException) DiagRecorder.err(e.error.code, e.error.message)
        }
        return result
    }
}
