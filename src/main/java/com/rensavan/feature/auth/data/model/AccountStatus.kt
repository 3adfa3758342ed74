package com.rensavan.feature.auth.data.model

/** 账户状态 */
enum class AccountStatus { ACTIVE, FROZEN, DEACTIVATED }
