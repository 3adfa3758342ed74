/*
 * Holds one dialog button's caption, its primary styling flag and its click callback.
 */
package com.rensavan.feature.route.track.ui

data class DialogButton(val text: String, val primary: Boolean, val onClick: () -> Unit)
