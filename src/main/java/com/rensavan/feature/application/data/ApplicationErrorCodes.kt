/*
 * Holds eight string constants whose values match their own names exactly, so a change to a value
 * must keep the name and the text in step.
 */
package com.rensavan.feature.application.data

object ApplicationErrorCodes {
    const val INVITE_PLAN_INVALID = "INVITE_PLAN_INVALID"
    const val MATCH_APPLY_NOT_ACTIVE = "MATCH_APPLY_NOT_ACTIVE"
    const val MATCH_APPLY_LIMIT = "MATCH_APPLY_LIMIT"
    const val MATCH_APPLY_DUPLICATE = "MATCH_APPLY_DUPLICATE"
    const val MATCH_APPLY_STATUS_CONFLICT = "MATCH_APPLY_STATUS_CONFLICT"
    const val KYC_LEVEL_REQUIRED = "KYC_LEVEL_REQUIRED"
    const val IM_CONTENT_VIOLATION = "IM_CONTENT_VIOLATION"
    const val MATCH_L2_REQUIRED = "MATCH_L2_REQUIRED"
}
