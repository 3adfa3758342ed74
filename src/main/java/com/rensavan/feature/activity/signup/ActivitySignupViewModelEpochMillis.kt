/*
 * Holds the platform epochMillis function as a () -> Long value that can be called wherever a
 * function value is needed.
 */
package com.rensavan.feature.activity.signup

import com.rensavan.core.platform.epochMillis

internal val ActivitySignupViewModelEpochMillis: () -> Long =
    ::epochMillis
