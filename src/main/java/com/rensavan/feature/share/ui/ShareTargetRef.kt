/*
 * A value pair of a share target's type string and its id.
 */
package com.rensavan.feature.share.ui

data class ShareTargetRef(val type: String, val id: String)
