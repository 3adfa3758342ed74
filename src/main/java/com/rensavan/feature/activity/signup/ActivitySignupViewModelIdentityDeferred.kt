/*
 * Gets the signup identity by delegating straight to the view model's fetchIdentity.
 */
package com.rensavan.feature.activity.signup

private suspend fun ActivitySignupViewModel.identityDeferred(): SignupIdentity = fetchIdentity()
