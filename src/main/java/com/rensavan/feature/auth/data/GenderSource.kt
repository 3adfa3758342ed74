package com.rensavan.feature.auth.data

import com.rensavan.feature.auth.data.model.Gender
import com.rensavan.feature.auth.data.model.VerifyLevel
import kotlinx.coroutines.flow.StateFlow

/**
 * 性别/实名信息的提供者。
 */
interface GenderSource {
    /**
     * Null means no gender or level is known yet (before any profile response, and after logout).
     */
    val gender: StateFlow<Gender?>
    val verifyLevel: StateFlow<VerifyLevel?>
}
