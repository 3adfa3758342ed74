/*
 * Defines the string codes that name each kind of error and gathers every one of them into a
 * single set, so any code string can be checked against the known list. Each constant is a
 * compile-time String whose value is spelled exactly like its own name. The same 32 strings then
 * appear again, in the same order, as the entries of knownCodes.
 */
package com.rensavan.core.common.error

/**
 * Declared as an object, so the constants and the set exist once per process and are reached
 * without creating an instance.
 */
object ErrorCode {
    /**
     * The value repeats the identifier exactly, so a code read from text maps back to the constant
     * of identical spelling.
     */
    const val UNAUTHORIZED = "UNAUTHORIZED"
    const val FEATURE_DISABLED = "FEATURE_DISABLED"
    const val RATE_LIMITED = "RATE_LIMITED"
    const val NOT_FOUND = "NOT_FOUND"
    const val INTERNAL_ERROR = "INTERNAL_ERROR"
    const val SERVICE_UNAVAILABLE = "SERVICE_UNAVAILABLE"
    const val INVALID_PARAMS = "INVALID_PARAMS"
    const val AUTH_PHONE_INVALID = "AUTH_PHONE_INVALID"
    const val AUTH_OPERATOR_FAILED = "AUTH_OPERATOR_FAILED"
    const val AUTH_CODE_INVALID = "AUTH_CODE_INVALID"
    const val AUTH_NICKNAME_INVALID = "AUTH_NICKNAME_INVALID"
    const val AUTH_GENDER_LOCKED = "AUTH_GENDER_LOCKED"
    const val AUTH_PROFILE_INVALID = "AUTH_PROFILE_INVALID"
    const val MATCH_SAME_GENDER_ONLY = "MATCH_SAME_GENDER_ONLY"
    const val MATCH_NO_CANDIDATE = "MATCH_NO_CANDIDATE"
    const val MATCH_INVITE_DUPLICATE = "MATCH_INVITE_DUPLICATE"
    const val IM_BLOCKED = "IM_BLOCKED"
    const val IM_CONTENT_VIOLATION = "IM_CONTENT_VIOLATION"
    const val IM_INVITE_NOT_ACCEPTED = "IM_INVITE_NOT_ACCEPTED"
    const val PROFILE_INCOMPLETE = "PROFILE_INCOMPLETE"
    const val PROFILE_SPORT_PREFERENCE_LIMIT = "PROFILE_SPORT_PREFERENCE_LIMIT"
    const val PROFILE_SPORT_PREFERENCE_DUPLICATE = "PROFILE_SPORT_PREFERENCE_DUPLICATE"
    const val PROFILE_SPORT_TYPE_INVALID = "PROFILE_SPORT_TYPE_INVALID"
    const val INVALID_TARGET = "INVALID_TARGET"
    const val FORBIDDEN = "FORBIDDEN"
    const val SAFETY_EMERGENCY_CONTACT_LIMIT = "SAFETY_EMERGENCY_CONTACT_LIMIT"
    const val RISK_DEVICE_BLOCKED = "RISK_DEVICE_BLOCKED"
    const val RISK_BEHAVIOR_BLOCKED = "RISK_BEHAVIOR_BLOCKED"
    const val SHARE_NOT_ALLOWED = "SHARE_NOT_ALLOWED"
    const val NETWORK_UNAVAILABLE = "NETWORK_UNAVAILABLE"
    const val UNKNOWN_ERROR = "UNKNOWN_ERROR"
    const val LOCAL_NOTICE = "LOCAL_NOTICE"

    /**
     * Built once, when the object is first initialized. contains is case-sensitive, so a lowercase
     * or otherwise differently spelled code gives false. A constant added above but not listed
     * here stays outside this set.
     */
    val knownCodes: Set<String> = setOf(
        UNAUTHORIZED,
        FEATURE_DISABLED,
        RATE_LIMITED,
        NOT_FOUND,
        INTERNAL_ERROR,
        SERVICE_UNAVAILABLE,
        INVALID_PARAMS,
        AUTH_PHONE_INVALID,
        AUTH_OPERATOR_FAILED,
        AUTH_CODE_INVALID,
        AUTH_NICKNAME_INVALID,
        AUTH_GENDER_LOCKED,
        AUTH_PROFILE_INVALID,
        MATCH_SAME_GENDER_ONLY,
        MATCH_NO_CANDIDATE,
        MATCH_INVITE_DUPLICATE,
        IM_BLOCKED,
        IM_CONTENT_VIOLATION,
        IM_INVITE_NOT_ACCEPTED,
        PROFILE_INCOMPLETE,
        PROFILE_SPORT_PREFERENCE_LIMIT,
        PROFILE_SPORT_PREFERENCE_DUPLICATE,
        PROFILE_SPORT_TYPE_INVALID,
        INVALID_TARGET,
        FORBIDDEN,
        SAFETY_EMERGENCY_CONTACT_LIMIT,
        RISK_DEVICE_BLOCKED,
        RISK_BEHAVIOR_BLOCKED,
        SHARE_NOT_ALLOWED,
        NETWORK_UNAVAILABLE,
        UNKNOWN_ERROR,
        LOCAL_NOTICE,
    )
}
