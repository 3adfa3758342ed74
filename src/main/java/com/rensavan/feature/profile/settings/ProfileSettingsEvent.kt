/*
 * Declares a sealed event type with a single data-object case for logout.
 */
package com.rensavan.feature.profile.settings

sealed interface ProfileSettingsEvent {
    data object LoggedOut : ProfileSettingsEvent
}
