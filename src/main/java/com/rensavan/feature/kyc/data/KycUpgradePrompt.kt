package com.rensavan.feature.kyc.data

/** 升级提示：文案及是否展示 KYC 入口。 */
data class KycUpgradePrompt(
    val message: String,
    val showKycEntry: Boolean,
)

/**
 * 将后端错误码映射为升级提示：`KYC_REAL_PERSON_REQUIRED` 映射为人脸核验提示并展示 KYC 入口；
 * 返回 null 表示非 KYC 升级码。
 */
fun upgradePromptFor(errorCode: String?): KycUpgradePrompt? =
    if (errorCode == "KYC_REAL_PERSON_REQUIRED") {
        /**
         * Only this exact, case-sensitive code yields a prompt; null or any other code returns
         * null.
         */
        KycUpgradePrompt(message = "该功能需完成人脸核验", showKycEntry = true)
    } else {
        null
    }
