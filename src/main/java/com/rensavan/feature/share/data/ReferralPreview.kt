/*
 * Carries only the inviter's nickname, as a serializable value for a referral preview.
 */
package com.rensavan.feature.share.data

import kotlinx.serialization.Serializable

@Serializable
data class ReferralPreview(val inviterNickname: String)
