/*
 * Drives an activity signup screen through one StateFlow of UI state. load fetches the disclaimer,
 * emergency contacts and identity status concurrently; setters record the user's choices; submit
 * validates them and then runs either a free signup call or a paid flow. The paid flow resumes or
 * places an order, launches Alipay, then polls the order through settle. The fields inFlight,
 * submitJob, payGen, payingOrderId and lastOrderId are shared between submit and onResumed so that
 * overlapping taps and resume events do not settle the same payment twice.
 */
package com.rensavan.feature.activity.signup

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rensavan.core.common.api.SbErrorException
import com.rensavan.feature.activity.api.dto.SignupRequest
import com.rensavan.feature.activity.data.ActivityPaidRepository
import com.rensavan.feature.activity.data.ActivityRepository
import com.rensavan.feature.activity.paid.RaceDates
import com.rensavan.feature.kyc.data.KycRepository
import com.rensavan.feature.payment.alipay.AlipayPayLauncher
import com.rensavan.feature.payment.alipay.AlipayPayStatus
import com.rensavan.feature.safety.data.SafetyRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Signup screen VM: disclaimer, emergency contact, identity gate, and free or paid (Alipay) signup.
 */
class ActivitySignupViewModel(
    internal val activityRepo: ActivityRepository,
    internal val safetyRepo: SafetyRepository,
    private val activityId: String,
    private val paidRepo: ActivityPaidRepository? = null,
    private val alipay: AlipayPayLauncher? = null,
    private val kycRepo: KycRepository? = null,
    /** Wall-clock source. */
    private val clock: () -> Long = { System.currentTimeMillis() },
) : ViewModel() {

    // Every mutation goes through update, so coroutines running at the same time apply atomic
    // copy-transforms instead of overwriting each other's fields.
    private val _ui = MutableStateFlow(ActivitySignupUiState())
    val ui: StateFlow<ActivitySignupUiState> = _ui.asStateFlow()
    // Kept so onResumed can cancel the submit coroutine that is suspended in the pay call before
    // it settles the order itself.
    private var submitJob: Job? = null
    // Set synchronously in submit before the coroutine starts, so a second tap is rejected even
    // before freeSignup or payAndConfirm sets submitting; onResumed also sets it while settling.
    private var inFlight = false
    // Paid race fences: generation counter plus the order currently being paid
    private var payGen = 0
    // Non-null only while launcher.pay is suspended for this order; onResumed uses it to decide
    // whether there is a payment to settle.
    private var payingOrderId: String? = null
    // Set as soon as an order is created, so a later submit resumes that order rather than placing
    // a new one.
    private var lastOrderId: String? = null

    fun setContext(ctx: SignupContext) = _ui.update { it.copy(serverError = null, context = ctx, payMessage = null, payMessageIsError = false, serverMessage = null) }
    // Clearing awaitingConfirm turns the identity gate back on for the next submit, and clearing
    // lastOrderId leaves only context.resumeOrderId to resume.
    fun consumeOutcome() { lastOrderId = null; _ui.update { it.copy(submitted = false, paidOutcome = false, awaitingConfirm = false, duplicate = false) } }

    fun load() = viewModelScope.launch {
        // Consent is reset on every load, so it must be given again after a reload.
        _ui.update { it.copy(loading = true, loadError = null, localError = null, serverError = null, serverMessage = null, identityConsent = false) }
        // Required (gate must have disclaimer to sign): fail => show retry, withhold submit.
        // Optional (contacts): fail => surface degraded, CANNOT submit (can't pick one), but
        // the required disclaimer above stays usable. Fetched concurrently.
        val disclaimerDef = async { activityRepo.disclaimer() }
        val contactsDef = async { safetyRepo.listContacts() }
        // Identity is fetched fresh and set together with the other loaded fields.
        val idf = async { fetchIdentity() }
        val d = disclaimerDef.await()
        val contactsRes = contactsDef.await()
        // All three results are awaited before any state change, so the screen leaves loading in a
        // single update.
        val idLoaded = idf.await()
        d.fold(
            onSuccess = { disc ->
                // Paid => also fetch eligibility (fail-open). contactsError stays
                // an independent field.
                val contactsVal = contactsRes.getOrNull()
                val contactsError = contactsRes.exceptionOrNull()?.let { t ->
                    (t as? SbErrorException)?.error?.message ?: t.message ?: "紧急联系人加载失败，请重试"
                }
                // One CAS recomputing the selection so a selection made meanwhile is preserved.
                _ui.update {
                    // A failed contacts load yields an empty list, so nothing is auto-selected.
                    // Example: with one contact and no prior choice, that contact is selected;
                    // with two, selection stays null unless the user already picked one.
                    val items = contactsVal ?: emptyList()
                    it.copy(
                        loading = false,
                        disclaimerVersion = disc.version, disclaimerText = disc.text,
                        contacts = items, contactsLoadError = contactsError,
                        selectedContactId = it.selectedContactId ?: items.singleOrNull()?.id,
                        identity = idLoaded,
                    )
                }
                _ui.value.context?.let { ctx ->
                    // Eligibility failure is ignored.
                    if (ctx.feeFen > 0 && paidRepo != null) {
                        // Fetched only for a positive fee after the state update; on failure
                        // holdMinutes keeps its previous value.
                        paidRepo.eligibility().getOrNull()?.let { e ->
                            _ui.update { it.copy(holdMinutes = e.payHoldMinutes) }
                        }
                    }
                }
            },
            onFailure = { e ->
                // Only the REQUIRED disclaimer load failing blocks signing (loadError forces the
                // retry card). contactsError is left untouched here.
                val msg = (e as? SbErrorException)?.error?.message ?: e.message ?: "加载失败"
                _ui.update { it.copy(loading = false, loadError = msg, identity = idLoaded) }
            },
        )
    }

    /** Re-fetch just the contacts list (the optional one) — used by retry button. */
    fun reloadContacts() = viewModelScope.launch {
        _ui.update { it.copy(contactsLoadError = null) }
        // Unlike load, a failure here leaves the current contacts list in place and only sets the
        // error.
        safetyRepo.listContacts().fold(
            onSuccess = { items -> _ui.update { s -> s.copy(contacts = items, selectedContactId = s.selectedContactId ?: items.singleOrNull()?.id) } },
            onFailure = { e -> _ui.update { it.copy(contactsLoadError = (e as? SbErrorException)?.error?.message ?: e.message ?: "紧急联系人加载失败，请重试") } },
        )
    }

    fun setDisclaimerSigned(signed: Boolean) { _ui.update { it.copy(disclaimerSigned = signed, localError = null) } }

    fun selectContact(contactId: String) { _ui.update { it.copy(selectedContactId = contactId, localError = null) } }

    fun setIntro(text: String) { _ui.update { it.copy(intro = text) } }

    fun setGear(text: String) { _ui.update { it.copy(gear = text) } }

    internal suspend fun fetchIdentity(): SignupIdentity {
        // Without a KYC repository identity counts as verified with no name, and doSubmit's gate
        // is off as well.
        val kyc = kycRepo ?: return SignupIdentity.Verified(null)
        // Uses the server message when it is non-blank, else a fixed fallback; the return leaves
        // fetchIdentity from inside the lambda.
        val s = kyc.status().getOrElse { e -> return SignupIdentity.Failed((e as? SbErrorException)?.error?.message?.takeIf { it.isNotBlank() } ?: "实名状态加载失败") }
        // Order matters: a null identityStored means Unsupported whatever the level; a level other
        // than L2 means NotVerified even if storage is false; only L2 with identityStored false
        // means NeedsSupplement.
        return when {
            s.identityStored == null -> SignupIdentity.Unsupported
            s.verifyLevel != "L2" -> SignupIdentity.NotVerified
            s.identityStored == false -> SignupIdentity.NeedsSupplement
            else -> SignupIdentity.Verified(s.identityMaskedName)
        }
    }
    /** Re-fetches the identity status only; shows Loading while in flight. */
    fun reloadIdentity() = viewModelScope.launch {
        _ui.update { it.copy(identity = SignupIdentity.Loading) }
        val fresh = fetchIdentity()
        _ui.update { it.copy(identity = fresh) }
    }
    fun setIdentityConsent(v: Boolean) = _ui.update {
        it.copy(identityConsent = v, localError = null,
            // A server-side consent error no longer applies once consent is given.
            serverError = if (v && it.serverError == "ACTIVITY_IDENTITY_CONSENT_REQUIRED") null else it.serverError)
    }
    fun toggleOptional() = _ui.update { it.copy(optionalExpanded = !it.optionalExpanded) }

    fun consumeSubmitted() = _ui.update { it.copy(submitted = false) }

    fun submit(): Job {
        val s = _ui.value
        // Re-entry guard: ignore taps while a/another submit is loading or after success.
        if (inFlight || s.submitting || s.paidOutcome || s.submitted) return Job().apply { complete() }
        inFlight = true
        // The finally clause resets inFlight even when onResumed cancels this job.
        val job = viewModelScope.launch { try { doSubmit() } finally { inFlight = false } }
        submitJob = job
        return job
    }

    /** On resume: after a grace period, settles the order being paid unless a newer
     *  payment (payGen/orderId) has taken over. */
    fun onResumed(): Job? {
        val oid = payingOrderId ?: return null
        val gen = payGen
        return viewModelScope.launch {
            kotlinx.coroutines.delay(RESUME_GRACE_MS)
            // Stops if pay already returned (its finally cleared payingOrderId) or if a newer
            // payment started during the grace period.
            if (payingOrderId != oid || payGen != gen) return@launch
            // Incrementing payGen makes the cancelled pay call's finally skip its clear, and it
            // invalidates any other pending resume check for the same generation.
            payGen++; payingOrderId = null
            // Cancel the pending submit job first.
            submitJob?.cancelAndJoin()
            val repo = paidRepo ?: return@launch
            inFlight = true
            try {
                // awaitingConfirm here also means that a submit after an unresolved settle resumes
                // this order through lastOrderId instead of paying again.
                _ui.update { it.copy(submitting = true, payMessage = null, awaitingConfirm = true) }
                repo.syncQuery(oid) // result ignored; settle polls the order status
                settle(repo, oid)
            } finally { inFlight = false }
        }
    }

    private suspend fun doSubmit() {
        val s = _ui.value
        // Checks run in order (disclaimer, contact, identity, consent); the first one that fails
        // sets a localError code and nothing is sent.
        if (!s.disclaimerSigned) { _ui.update { it.copy(localError = "ACTIVITY_DISCLAIMER_REQUIRED") }; return }
        val contact = s.selectedContactId?.takeIf { it.isNotBlank() }
            ?: run { _ui.update { it.copy(localError = "ACTIVITY_EMERGENCY_REQUIRED") }; return }
        // Identity gate; skipped while a payment is awaiting confirmation.
        val gated = kycRepo != null && s.identity != SignupIdentity.Unsupported && !s.awaitingConfirm
        if (gated) {
            if (s.identity !is SignupIdentity.Verified) { _ui.update { it.copy(localError = "ACTIVITY_IDENTITY_REQUIRED") }; return }
            if (!s.identityConsent) { _ui.update { it.copy(localError = "ACTIVITY_IDENTITY_CONSENT_REQUIRED") }; return }
        }
        // Blank intro and gear become null; identityConsent is true only when gated and is null
        // otherwise, never false.
        val req = SignupRequest(s.intro.trim().ifEmpty { null }, s.gear.trim().ifEmpty { null }, true, s.disclaimerVersion, contact, if (gated) true else null)
        // A null context or a fee of zero takes the free path, as does a missing paid repository.
        val isPaid = (s.context?.feeFen ?: 0) > 0 && paidRepo != null
        if (isPaid) payAndConfirm(req) else freeSignup(req)
    }

    private suspend fun freeSignup(req: SignupRequest) {
        _ui.update { it.copy(submitting = true, serverError = null, payMessage = null) }
        activityRepo.signup(activityId, req.intro, req.gear, true, req.disclaimerVersion, req.emergencyContactId, req.identityConsent)
            .onSuccess { _ui.update { it.copy(submitting = false, submitted = true) } }
            .onFailure { e ->
                _ui.update { failedState(it, e) }
                // For the two identity-related error codes, identity is refreshed so the gate
                // reflects the server's view.
                refreshIdentityIfStale(e)
            }
    }

    /** Re-fetches identity after a KYC_LEVEL_REQUIRED or ACTIVITY_IDENTITY_MISSING error. */
    private suspend fun refreshIdentityIfStale(e: Throwable) {
        val code = (e as? SbErrorException)?.error?.code
        if (code == "KYC_LEVEL_REQUIRED" || code == "ACTIVITY_IDENTITY_MISSING") {
            val fresh = fetchIdentity()
            _ui.update { it.copy(identity = fresh) }
        }
    }

    private fun failedState(s: ActivitySignupUiState, e: Throwable): ActivitySignupUiState {
        val err = (e as? SbErrorException)?.error
        // A non-SbErrorException failure becomes the code UNKNOWN with no message.
        return s.copy(submitting = false, serverError = err?.code ?: "UNKNOWN", awaitingConfirm = false, serverMessage = err?.message,
            duplicate = err?.code == "ACTIVITY_SIGNUP_DUPLICATE")
    }

    private fun info(msg: String) = _ui.update { it.copy(submitting = false, payMessage = msg, payMessageIsError = false) }
    // Differs from info only in the error flag; info, fail and paid all clear submitting.
    private fun fail(msg: String) = _ui.update { it.copy(submitting = false, payMessageIsError = true, payMessage = msg) }
    private fun paid() = _ui.update { it.copy(submitting = false, payMessage = null, paidOutcome = true, awaitingConfirm = false) }

    private suspend fun payAndConfirm(req: SignupRequest) {
        val repo = paidRepo ?: return
        _ui.update { it.copy(submitting = true, serverError = null, payMessage = null, serverMessage = null, duplicate = false) }
        // Resume a previously created order if there is one.
        val resumeOrder = lastOrderId ?: _ui.value.context?.resumeOrderId
        if (resumeOrder != null) {
            repo.syncQuery(resumeOrder) // result ignored; the order status below decides
            val d = repo.order(resumeOrder).getOrNull()
            val status = d?.order?.status
            // An order already PAID finishes immediately without launching a payment.
            if (status == "PAID") { paid(); return }
            // Outside awaiting-confirm, a resumable order that is not PAID falls through, and a
            // new order is placed below.
            if (_ui.value.awaitingConfirm) {
                // A null status, which includes a failed lookup, is treated as still pending and
                // polled.
                if (status == "CREATED" || status == null) {
                    settle(repo, resumeOrder)
                    return
                } else {
                    _ui.update { it.copy(awaitingConfirm = false) }
                    fail("支付超时，若已扣款会原路退回")
                    return
                }
            }
        }
        val launcher = alipay
        // Checked only after the resume path, so an existing order can still be confirmed when
        // Alipay is unsupported.
        if (launcher == null || !launcher.supported) { fail("当前设备暂不支持支付宝支付"); return }
        repo.placeOrder(activityId, req).fold(
            onFailure = { e -> _ui.update { failedState(it, e) }; refreshIdentityIfStale(e) },
            onSuccess = { created ->
                lastOrderId = created.order.orderId
                _ui.update { it.copy(awaitingConfirm = false) }
                val orderStr = created.prepay.prepayParams["orderStr"] as String?
                if (orderStr == null) {
                    // Without an Alipay order string the payment is simulated.
                    _ui.update { it.copy(awaitingConfirm = true) }
                    // The simulation result is not checked; settle's polling decides the outcome.
                    repo.simulatePaid(created.prepay.paymentTxnId)
                    settle(repo, created.order.orderId)
                } else {
                    // The generation is captured before pay so the finally clause can tell whether
                    // onResumed took over meanwhile.
                    val gen = payGen
                    payingOrderId = created.order.orderId
                    val pr = try {
                        launcher.pay(orderStr)
                    } finally {
                        if (payGen == gen) payingOrderId = null // only when no newer payment took over
                    }
                    // After a cancel awaitingConfirm stays false, so the next submit places a new
                    // order rather than settling this one.
                    if (pr.status == AlipayPayStatus.Cancelled) {
                        info("已取消支付，名额为你保留到 ${RaceDates.hm(created.order.holdExpiresAt)}")
                        return
                    }
                    _ui.update { it.copy(awaitingConfirm = true) }
                    repo.syncQuery(created.order.orderId) // result ignored; settle polls the order status
                    settle(repo, created.order.orderId)
                }
            },
        )
    }

    /** Polls the order status (10 × 500 ms): PAID => paid; REFUND_DUE/CLOSED => failed
     *  text; otherwise ends with a "still confirming" info message. */
    private suspend fun settle(repo: ActivityPaidRepository, orderId: String) {
        // At most ten polls, 500 ms apart, which is about 5 s. An unknown status or failed lookup
        // keeps polling; if polling runs out, info leaves awaitingConfirm true, so the next submit
        // resumes settling this order.
        repeat(10) {
            kotlinx.coroutines.delay(500)
            val d = repo.order(orderId).getOrNull()
            when (d?.order?.status) {
                "PAID" -> { paid(); return }
                "REFUND_DUE", "CLOSED" -> {
                    _ui.update { it.copy(awaitingConfirm = false) }
                    fail("支付超时，若已扣款会原路退回")
                    return
                }
            }
        }
        info("支付确认中，请稍后在订单里查看")
    }

    private companion object {
        const val POLL_TIMES = 10
        const val POLL_INTERVAL_MS = 500L
        /**
         * onResumed waits this long before checking whether the pay call is still suspended.
         */
        const val RESUME_GRACE_MS = 1500L
    }
}
