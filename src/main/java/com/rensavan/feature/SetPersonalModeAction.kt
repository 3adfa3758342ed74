/*
 * Suspends while AppModeStore stores AppMode.PERSONAL, and the class holds no other state.
 */
package com.rensavan.feature

import com.rensavan.core.data.mode.AppMode
import com.rensavan.core.data.mode.AppModeStore

/** One-shot: switch to Personal mode. */
internal class SetPersonalModeAction(private val appModeStore: AppModeStore) {
    suspend operator fun invoke() {
        appModeStore.set(AppMode.PERSONAL)
    }
}
