/*
 * Tags a unified row with its source: direct invite or application.
 */
package com.rensavan.feature.invite

enum class InviteChannel { INVITE, APPLICATION }
