package com.rensavan.feature.safety.data.model

/**
 * 紧急联系人（领域模型）：与 EmergencyContactDto 字段一一对应。
 */
data class EmergencyContact(
    val id: String,
    val name: String,
    val phone: String,
    val sortOrder: Int,
)
