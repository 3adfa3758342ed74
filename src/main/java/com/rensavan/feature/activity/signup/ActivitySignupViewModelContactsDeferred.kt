/*
 * Fetches emergency contacts from the view model's safety repository, passing its Result through
 * unchanged.
 */
package com.rensavan.feature.activity.signup

import com.rensavan.feature.safety.data.model.EmergencyContact

private suspend fun ActivitySignupViewModel.contactsDeferred(): Result<List<EmergencyContact>> =
    safetyRepo.listContacts()
