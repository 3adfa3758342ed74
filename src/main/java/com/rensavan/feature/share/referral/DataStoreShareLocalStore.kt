/*
 * Keeps a pending referral code with its save time, plus a clipboard-checked flag, in a
 * Preferences DataStore. Saving writes the code and the timestamp in one edit. Reading takes the
 * current snapshot and returns the code only while it is within the TTL.
 */
package com.rensavan.feature.share.referral

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey

import com.rensavan.core.platform.epochMillis

import kotlinx.coroutines.flow.first

class DataStoreShareLocalStore(
    private val dataStore: DataStore<Preferences>,
    private val now: () -> Long = { epochMillis() },
) : ShareLocalStore {

    private val codeKey = stringPreferencesKey("share_pending_referral_code")
    private val atKey = longPreferencesKey("share_pending_referral_at")
    private val checkedKey = booleanPreferencesKey("share_clipboard_checked")

    override suspend fun savePendingReferral(code: String) {
        dataStore.edit {
            it[codeKey] = code
            it[atKey] = now()
        }
    }


    override suspend fun pendingReferral(): String? {
        val prefs = dataStore.data.first()
        val code = prefs[codeKey] ?: return null
        // A code stored without its timestamp counts as absent.
        val at = prefs[atKey] ?: return null
        // Example: saved at 1,000 and read at 5,000 gives an age of 4,000, well under the TTL, so
        // the code is returned.
        val age = now() - at
        // 保存时间在未来或超过 TTL 视为失效
        return if (age < 0 || age > TTL_MS) null else code
    }

    override suspend fun clearPendingReferral() {
        dataStore.edit {
            it.remove(codeKey)
            it.remove(atKey)
        }
    }

    override suspend fun clipboardChecked(): Boolean {
        val prefs = dataStore.data.first()
        return prefs[checkedKey] ?: false
    }

    override suspend fun markClipboardChecked() {
        dataStore.edit { it[checkedKey] = true }
    }

    private companion object {
        /**
         * Thirty days in milliseconds, which is 2,592,000,000.
         */
        const val TTL_MS = 30L * 24 * 60 * 60 * 1000
    }
}
