/*
 * Maps a list index to the stable key computed from the item at that index.
 */
package com.rensavan.feature.activity.mine

@Suppress("UNCHECKED_CAST")
internal class JoinedActivitiesKey(
    private val `$key`: Function1<Any?, Any>,
    private val `$items`: List<Any?>,
) : Function1<Int, Any?> {
    public override fun invoke(index: Int): Any = `$key`(`$items`[index])
}
