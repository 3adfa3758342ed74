package com.rensavan.feature.auth.ui

/** 学校选择 sheet 的一行：学校 id 与名称。 */
data class UniversityUi(
    val id: String,
    val name: String,
)
