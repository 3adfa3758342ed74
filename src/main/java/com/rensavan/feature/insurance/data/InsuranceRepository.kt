/*
 * Wraps the insurance remote calls as Result values. Each call runs in runCatching, and any thrown
 * error goes through mapThrowable. Failures that are SbErrorException get their code and message
 * logged to DiagRecorder. Both methods keep no state.
 */
package com.rensavan.feature.insurance.data

import com.rensavan.core.common.api.SbErrorException
import com.rensavan.core.diag.DiagRecorder
import com.rensavan.core.network.error.mapThrowable
import com.rensavan.feature.insurance.api.InsuranceRemote
import com.rensavan.feature.insurance.api.dto.GrantInsuranceRequest
import com.rensavan.feature.insurance.api.dto.InsuranceGrantDto
import com.rensavan.feature.insurance.api.dto.InsurancePoliciesResponse

open class InsuranceRepository(
    private val remote: InsuranceRemote,
) {
    /**
     * A failure of any type other than SbErrorException stays in the Result without being logged,
     * so callers must check the Result themselves.
     */
    open suspend fun grant(matchOrderId: String): Result<InsuranceGrantDto> =
        runCatching {
            remote.grant(GrantInsuranceRequest(matchOrderId))
        }.recoverCatching { t ->
            // mapThrowable always throws; the mapped error becomes the failure.
            mapThrowable(t)
        }.onFailure { t ->
            (t as? SbErrorException)?.let { DiagRecorder.err(it.error.code, it.error.message) }
        }

    /**
     * Follows the same catch, map and log chain as grant, taking no input.
     */
    open suspend fun policies(): Result<InsurancePoliciesResponse> =
        runCatching {
            remote.policies()
        }.recoverCatching { t ->
            mapThrowable(t)
        }.onFailure { t ->
            (t as? SbErrorException)?.let { DiagRecorder.err(it.error.code, it.error.message) }
        }
}
