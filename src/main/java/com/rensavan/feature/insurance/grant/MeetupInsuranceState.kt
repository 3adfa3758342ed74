package com.rensavan.feature.insurance.grant

/**
 * 聊天内赠险区块的前端状态。
 *
 * 状态来源：grant 回包的 `status` 映射 —— `GRANTED` / `PENDING_RETRY` 直接落到 Granted / Pending；
 * 失败时由错误 code 决定 NeedFaceVerify（[upgradePromptFor] 命中）/
 * NeedKyc（`INS_NOT_ELIGIBLE` + `extra.reason=NOT_L2`）/ Hidden（其余情况）。
 */
public enum class MeetupInsuranceState {
    /** 初始 / grant 失败回退；不渲染区块。 */
    Hidden,
    /** grant 成功，`status=GRANTED`；确认 + 平台标注行 + 查看引导。 */
    Granted,
    /** grant 成功，`status=PENDING_RETRY`；中性态 `赠险处理中`。 */
    Pending,
    /** `INS_NOT_ELIGIBLE` + `extra.reason=NOT_L2`；引导完成实名认证。 */
    NeedKyc,
    /** [upgradePromptFor] 命中；引导完成人脸核验。 */
    NeedFaceVerify,
}
