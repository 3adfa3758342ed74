package com.rensavan.feature.share.referral

private const val INVITE_ALPHABET = "23456789ABCDEFGHJKMNPQRSTUVWXYZ"
/**
 * Uppercases, keeps only alphabet characters, then caps at six, so "ab-1c" becomes "ABC".
 */
fun normalizeInviteInput(v: String): String =
    v.uppercase().filter { it in INVITE_ALPHABET }.take(6)
