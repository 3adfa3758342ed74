/*
 * Enumerates the five states an Invite's status field can hold.
 */
package com.rensavan.feature.match.data.model

enum class InviteStatus { PENDING, ACCEPTED, REJECTED, CANCELLED, EXPIRED }
