package com.rensavan.feature.kyc.identity

/** 身份页最终走哪条核验路径（由 mode 与本地 SDK 可用性决定）。 */
enum class KycRoute { TWO_FACTOR, REAL_PERSON }
