/*
 * Content-type function that returns null for every item, whatever its value.
 */
package com.rensavan.feature.activity.mine

@Suppress("UNCHECKED_CAST")
internal class JoinedActivitiesNullContentType :
    Function1<Any?, Nothing?> {
    public override fun invoke(it: Any?): Nothing? = null
}
