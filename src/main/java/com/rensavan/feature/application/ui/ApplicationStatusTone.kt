/*
 * Maps an application status string to a status tone by exact, case-sensitive match, and shows any
 * other value as Expired.
 */
package com.rensavan.feature.application.ui

import com.rensavan.design.component.SbStatusTone

fun applicationStatusTone(status: String): SbStatusTone = when (status) {
    "PENDING" -> SbStatusTone.Pending
    "ACCEPTED" -> SbStatusTone.Accepted
    "REJECTED" -> SbStatusTone.Rejected
    "ACTIVE" -> SbStatusTone.Active
    else -> SbStatusTone.Expired
}
