/*
 * Drives the identity screen. load reads the backend status to set the mode, the route and the
 * supplement flag, and the change handlers edit the StateFlow. submit either hands the normalized
 * name and number to the handoff and navigates to the face screen, or runs two-factor verification
 * through the repository. submit does nothing until load has set a route.
 */
package com.rensavan.feature.kyc.identity

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rensavan.feature.kyc.api.dto.needsIdentitySupplement
import com.rensavan.feature.kyc.data.IdCardNumber
import com.rensavan.feature.kyc.data.KycFlowResult
import com.rensavan.feature.kyc.data.KycMode
import com.rensavan.feature.kyc.data.KycRepository
import com.rensavan.feature.kyc.sdk.RealPersonSdkLauncher
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class KycIdentityViewModel(
    private val repo: KycRepository,
    private val realPersonLauncher: RealPersonSdkLauncher,
    private val handoff: KycIdentityHandoff,
) : ViewModel() {

    private val _ui = MutableStateFlow(KycIdentityUiState())
    val ui: StateFlow<KycIdentityUiState> = _ui.asStateFlow()

    fun load() {
        viewModelScope.launch {
            val status = repo.status().getOrNull()
            // A failed status call, or a status whose mode does not parse, falls back to
            // REAL_PERSON.
            val mode = status?.let { KycMode.parse(it.mode) } ?: KycMode.REAL_PERSON
            // 仅 method 不为 THIRD_PARTY 时才走自研 SDK 路径。
            val routeRealPersonEff = status?.method != "THIRD_PARTY" &&
                mode == KycMode.REAL_PERSON &&
                realPersonLauncher.supported
            // A supplement round applies only when the in-house SDK path is not taken; e.g. method
            // THIRD_PARTY with a pending supplement gives a TWO_FACTOR supplement round.
            val isSupplement = status != null && status.needsIdentitySupplement() && !routeRealPersonEff
            val route = when {
                isSupplement -> KycRoute.TWO_FACTOR // 补填轮次强制 two-factor
                else -> resolveRoute(mode, realPersonLauncher.supported)
            }
            _ui.update { it.copy(mode = mode, route = route, supplement = isSupplement) }
        }
    }

    fun onNameChange(v: String) { _ui.update { it.copy(name = v) } }

    fun onCertNoChange(v: String) {
        val norm = IdCardNumber.normalize(v)
        val err = when {
            // Input shorter than 18 characters gets no error while typing; only an input of 18 or
            // more characters that fails validation is flagged.
            norm.length < 18 -> null
            IdCardNumber.isValid(norm) -> null
            else -> "身份证号有误，请检查"
        }
        // The raw text is kept for the field, so the number is normalized again at submit.
        _ui.update { it.copy(certNo = v, certNoError = err) }
    }

    fun onAuthorizedChange(v: Boolean) { _ui.update { it.copy(authorized = v) } }

    fun submit(onNavigateToFace: () -> Unit) {
        val s = _ui.value
        if (!s.canSubmit) return
        val r = s.route ?: return
        val name = s.name.trim()
        val no = IdCardNumber.normalize(s.certNo)
        when (r) {
            KycRoute.REAL_PERSON -> {
                handoff.put(name, no)
                onNavigateToFace()
            }
            KycRoute.TWO_FACTOR -> submitTwoFactor(name, no)
        }
    }

    private fun submitTwoFactor(name: String, no: String) {
        // Mode and route are read before launching, so the error text matches the state at
        // submission time.
        val mode = _ui.value.mode
        val r = _ui.value.route
        // Setting submitting to true makes canSubmit false, so repeated taps are ignored until the
        // result arrives.
        _ui.update { it.copy(submitting = true, error = null) }
        viewModelScope.launch {
            val res = repo.verifyByTwoFactor(name, no)
            if (res is KycFlowResult.Success) {
                _ui.update { it.copy(submitting = false, verified = true) }
            } else {
                _ui.update { it.copy(submitting = false, error = res.toIdentityErrorMessage(mode, r)) }
            }
        }
    }
}
