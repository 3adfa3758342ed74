/*
 * Immutable row data for one buddy entry, where the avatar URL may be null.
 */
package com.rensavan.feature.shell.home

data class BuddyItem(val userId: String, val name: String, val avatarUrl: String?, val meta: String)
