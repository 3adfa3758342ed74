package com.rensavan.feature.guest.data

/**
 * The guest token couldn't be obtained.
 */
class GuestSessionUnavailableException(cause: Throwable? = null) :
    Exception("游客会话不可用", cause)
