/*
 * Returns null as the key for every item it receives.
 */
package com.rensavan.feature.activity.mine

private object ItemKeyDefault : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
