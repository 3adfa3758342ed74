package com.rensavan.core.common.api

import com.rensavan.core.common.error.SbError

/**
 * The single failure type the repositories hand out: it carries the decoded [SbError]
 * (code, message and the optional field / retryAfter / extra), and its message is the error's message.
 */
class SbErrorException(val error: SbError) : Exception(error.message)
