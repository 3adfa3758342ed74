/*
 * Maps a list index to the content type computed from the item at that index.
 */
package com.rensavan.feature.activity.mine

@Suppress("UNCHECKED_CAST")
internal class JoinedActivitiesContentType(
    private val `$contentType`: Function1<Any?, Any?>,
    private val `$items`: List<Any?>,
) : Function1<Int, Any?> {
    public override fun invoke(index: Int): Any? = `$contentType`(`$items`[index])
}
