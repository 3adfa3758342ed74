/*
 * A Flow of an agreement flag, plus a suspend call setting it.
 */
package com.rensavan.core.data.privacy

import kotlinx.coroutines.flow.Flow

interface PrivacyConsentStore {
    val agreedFlow: Flow<Boolean>

    suspend fun setAgreed()
}
