package com.rensavan.feature.auth.profile

import com.rensavan.feature.auth.data.model.Gender
import com.rensavan.feature.auth.data.model.UniversityChoice

/**
 * 资料四项的本地表单状态。
 */
data class ProfileSetupData(
    val nickname: String = "",
    val gender: Gender? = null,
    val city: String? = null,
    val isStudent: Boolean = false,
    val university: UniversityChoice? = null,
)
