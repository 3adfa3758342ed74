package com.rensavan.feature.auth.data.model

/** 性别 */
enum class Gender { MALE, FEMALE }
