/*
 * Lists the statuses that SbStatusChip maps to chip colours.
 */
package com.rensavan.design.component

enum class SbStatusTone { Pending, Accepted, Active, Rejected, Expired }
