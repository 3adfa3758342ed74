package com.rensavan.feature.kyc.api.dto

/**
 * L2 且身份信息未落库(identityStored == false)时,需补充身份资料。
 */
fun KycStatusResponse.needsIdentitySupplement(): Boolean =
    verifyLevel == "L2" && identityStored == false
