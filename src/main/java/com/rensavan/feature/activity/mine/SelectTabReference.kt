/*
 * Wraps a view model's selectTab as a function value that takes the tab index.
 */
package com.rensavan.feature.activity.mine

@Suppress("UNCHECKED_CAST")
internal class SelectTabReference(
    private val receiver: MyActivitiesViewModel,
) : Function1<Int, Unit> {
    public override fun invoke(index: Int): Unit = receiver.selectTab(index)
}
