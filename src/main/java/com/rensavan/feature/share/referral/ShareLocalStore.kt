/*
 * Storage contract for a pending referral code and a clipboard-checked flag, with all access
 * suspending.
 */
package com.rensavan.feature.share.referral

interface ShareLocalStore {
    suspend fun savePendingReferral(code: String)
    suspend fun pendingReferral(): String?
    suspend fun clearPendingReferral()
    suspend fun clipboardChecked(): Boolean
    suspend fun markClipboardChecked()
}
