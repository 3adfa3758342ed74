package com.rensavan.feature.auth.operator

import android.app.Activity
import java.lang.ref.WeakReference

/**
 * Holds a weak reference to the current [Activity], so it is not kept alive
 * after it is gone.
 */
class ActivityHolder {
    private var ref: WeakReference<Activity>? = null

    fun set(activity: Activity?) { ref = if (activity != null) WeakReference(activity) else null }

    /**
     * Returns null after set(null), or once the Activity has been garbage collected even without a
     * set(null).
     */
    fun current(): Activity? = ref?.get()
}
