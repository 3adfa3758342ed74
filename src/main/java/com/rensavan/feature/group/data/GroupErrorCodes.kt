/*
 * Defines three string error codes for group operations; each value equals its constant's name.
 */
package com.rensavan.feature.group.data

/** Error identifiers for group operations. */
object GroupErrorCodes {
    const val GROUP_FULL: String = "GROUP_FULL"
    const val GROUP_VERIFY_REQUIRED: String = "GROUP_VERIFY_REQUIRED"
    const val GROUP_GENDER_DENIED: String = "GROUP_GENDER_DENIED"
}
