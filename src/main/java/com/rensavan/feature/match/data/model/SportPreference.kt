package com.rensavan.feature.match.data.model

/** 运动偏好：运动种类与技能等级。 */
data class SportPreference(val sportType: SportType, val skillLevel: SkillLevel)
