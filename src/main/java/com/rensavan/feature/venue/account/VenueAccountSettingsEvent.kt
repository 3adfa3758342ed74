/*
 * One-off signals the account settings view model sends to the screen; here only completion of
 * logout.
 */
package com.rensavan.feature.venue.account

sealed interface VenueAccountSettingsEvent {
    data object LoggedOut : VenueAccountSettingsEvent
}
