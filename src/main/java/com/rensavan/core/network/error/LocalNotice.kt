/*
 * Posts a plain message on the bus, wrapped as an SbError coded LOCAL_NOTICE.
 */
package com.rensavan.core.network.error

import com.rensavan.core.common.error.SbError

fun ErrorEventBus.notice(message: String) {
    emit(SbError("LOCAL_NOTICE", message))
}
