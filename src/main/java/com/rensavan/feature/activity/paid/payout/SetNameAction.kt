/*
 * Implements (String) -> Unit, so an instance can be passed directly as the name field's change
 * callback.
 */
package com.rensavan.feature.activity.paid.payout

/** 字段变更：把输入的姓名交给 ViewModel。 */
internal class SetNameAction(private val viewModel: PayoutBindViewModel) : (String) -> Unit {
    override fun invoke(name: String) = viewModel.setName(name)
}
