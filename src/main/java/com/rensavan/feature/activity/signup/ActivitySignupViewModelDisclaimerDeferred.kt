/*
 * Loads the activity disclaimer through the view model's activity repository and returns its
 * Result as is.
 */
package com.rensavan.feature.activity.signup

import com.rensavan.feature.activity.api.dto.DisclaimerResponse

private suspend fun ActivitySignupViewModel.disclaimerDeferred(): Result<DisclaimerResponse> = activityRepo.disclaimer()
