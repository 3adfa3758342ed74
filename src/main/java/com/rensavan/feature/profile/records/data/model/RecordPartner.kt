/*
 * Holds a partner's uid, with nickname and avatar URL that may be null.
 */
package com.rensavan.feature.profile.records.data.model

data class RecordPartner(
    val uid: String,
    val nickname: String?,
    val avatarUrl: String?,
)
