package com.rensavan.core.common.util

import android.util.Log

/** Android logger: each level goes to the matching [Log] call with the tag, message and throwable. */
class AndroidSbLog : SbLog {
    override fun d(tag: String, msg: String, t: Throwable?) { Log.d(tag, msg, t) }
    override fun i(tag: String, msg: String, t: Throwable?) { Log.i(tag, msg, t) }
    override fun w(tag: String, msg: String, t: Throwable?) { Log.w(tag, msg, t) }
    override fun e(tag: String, msg: String, t: Throwable?) { Log.e(tag, msg, t) }
}
