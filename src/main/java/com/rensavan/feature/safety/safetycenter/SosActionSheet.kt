/*
 * Immutable payload for the SOS sheet, holding the recipients and the prepared message text.
 */
package com.rensavan.feature.safety.safetycenter

import com.rensavan.feature.safety.data.model.EmergencyContact

data class SosActionSheet(
    val contacts: List<EmergencyContact>,
    val smsBody: String,
)
