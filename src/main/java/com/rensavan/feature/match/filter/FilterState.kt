/*
 * Immutable filter selection: sport and skill level start unset, and the target gender defaults to
 * SAME.
 */
package com.rensavan.feature.match.filter

import com.rensavan.feature.match.data.model.SkillLevel
import com.rensavan.feature.match.data.model.SportType
import com.rensavan.feature.match.data.model.TargetGender

data class FilterState(
    val sportType: SportType? = null,
    val skillLevel: SkillLevel? = null,
    val targetGender: TargetGender = TargetGender.SAME,
)
