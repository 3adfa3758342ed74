/*
 * Wraps each remote theme call in a Result, passes failures through mapThrowable, and logs
 * SbErrorException codes to DiagRecorder. A successful update and the launch sync push the
 * server's returned style into the shared ThemeController, so the controller follows what the
 * server stored rather than what was requested. syncOnLaunch returns nothing; its outcome shows
 * only through the controller's feature-off flag and style.
 */
package com.rensavan.feature.theme.data

import com.rensavan.core.common.api.SbErrorException
import com.rensavan.core.diag.DiagRecorder
import com.rensavan.core.network.error.mapThrowable
import com.rensavan.core.theme.ClientThemeStyle
import com.rensavan.core.theme.ThemeController
import com.rensavan.feature.theme.api.ThemeRemote
import com.rensavan.feature.theme.api.dto.ThemeListResponse
import com.rensavan.feature.theme.api.dto.ThemePrefResponse
import com.rensavan.feature.theme.api.dto.UpdateThemePrefRequest

/**
 * Theme Repository.
 * Applies returned styles to the in-memory ThemeController.
 */
open class ThemeRepository(
    private val remote: ThemeRemote,
    private val controller: ThemeController,
) {
    /** Fetches the stored theme preference. */
    open suspend fun get(): Result<ThemePrefResponse> =
        runCatching { remote.getPref() }
            .recoverCatching { mapThrowable(it) }
            .onFailure { e ->
                (e as? SbErrorException)?.let { DiagRecorder.err(it.error.code, it.error.message) }
            }

    /**
     * Sends the new theme preference and, once the server accepts it,
     * applies the returned style locally.
     */
    open suspend fun update(style: ClientThemeStyle, hideCompetitiveData: Boolean = false): Result<ThemePrefResponse> =
        runCatching { remote.updatePref(UpdateThemePrefRequest(style.name, hideCompetitiveData)) }
            .recoverCatching { mapThrowable(it) }
            .onFailure { e ->
                (e as? SbErrorException)?.let { DiagRecorder.err(it.error.code, it.error.message) }
            }
            .also { result ->
                result.onSuccess { pref ->
                    val parsed = parseStyle(pref.themeStyle)
                    // Runs only on success, so a failed update leaves the controller unchanged; an
                    // unrecognised returned name applies DEFAULT.
                    controller.setStyle(parsed)
                }
            }

    /** Available themes list */
    open suspend fun listThemes(): Result<ThemeListResponse> =
        runCatching { remote.listThemes() }
            .recoverCatching { mapThrowable(it) }
            .onFailure { e ->
                (e as? SbErrorException)?.let { DiagRecorder.err(it.error.code, it.error.message) }
            }

    /**
     * Called on app launch: fetches pref from server.
     * FEATURE_DISABLED → sets featureOff = true.
     */
    open suspend fun syncOnLaunch() {
        // The first onFailure logs before the second checks the code, so a FEATURE_DISABLED error
        // is both recorded and acted on.
        runCatching { remote.getPref() }
            .recoverCatching { mapThrowable(it) }
            .onFailure { e ->
                (e as? SbErrorException)?.let { DiagRecorder.err(it.error.code, it.error.message) }
            }
            .onSuccess { pref ->
                controller.setFeatureOff(false)
                // Clearing featureOff first means a feature disabled at an earlier launch comes
                // back once the fetch succeeds.
                val style = parseStyle(pref.themeStyle)
                controller.setStyle(style)
            }.onFailure { e ->
                val code = (e as? SbErrorException)?.error?.code
                // Other errors, including non-SbErrorException failures whose code is null, leave
                // the flag and style as they were.
                if (code == "FEATURE_DISABLED") controller.setFeatureOff(true)
            }
    }

    /**
     * Matching is exact and case-sensitive, so a lowercase form of an entry's name falls back to
     * DEFAULT.
     */
    private fun parseStyle(raw: String): ClientThemeStyle =
        ClientThemeStyle.entries.firstOrNull { it.name == raw }
            ?: ClientThemeStyle.DEFAULT
}
