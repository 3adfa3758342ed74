package com.rensavan.feature.activity.signup

import com.rensavan.feature.safety.data.model.EmergencyContact

/**
 * UI state for the activity signup screen.
 */
data class ActivitySignupUiState(
    val loading: Boolean = false,
    val loadError: String? = null,
    val disclaimerVersion: String = "",
    val disclaimerText: String = "",
    val disclaimerSigned: Boolean = false,
    val contacts: List<EmergencyContact> = emptyList(),
    val contactsLoadError: String? = null,
    val selectedContactId: String? = null,
    val intro: String = "",
    val gear: String = "",
    val submitting: Boolean = false,
    val submitted: Boolean = false,
    /** Local validation error. */
    val localError: String? = null,
    /** Error reported by the server. */
    val serverError: String? = null,
    /** Signup context; null until known. */
    val context: SignupContext? = null,
    /** How long a reservation holds its spot, in minutes. */
    val holdMinutes: Int = 15,
    /** Payment outcome line shown in the payment block. */
    val payMessage: String? = null,
    /** True when [payMessage] is the paid outcome. */
    val paidOutcome: Boolean = false,
    /** True when [payMessage] describes an error. */
    val payMessageIsError: Boolean = false,
    /** True while waiting for the payment to be confirmed. */
    val awaitingConfirm: Boolean = false,
    /** Neutral outcome message from the server. */
    val serverMessage: String? = null,
    /** True when the signup already existed. */
    val duplicate: Boolean = false,
    /** The user's identity snapshot; [SignupIdentity.Loading] until first observed. */
    val identity: SignupIdentity = SignupIdentity.Loading,
    /** Whether the user agreed to have the identity remembered. */
    val identityConsent: Boolean = false,
    /** Whether the optional details section is expanded. */
    val optionalExpanded: Boolean = false,
)
