@file:JvmName("ThirdPartyKycViewModelKt")

package com.rensavan.feature.kyc.thirdparty

/** Cap on appended SDK `detail` length so a long vendor string can't blow up the line. */
internal const val SDK_DETAIL_MAX_LEN = 80
