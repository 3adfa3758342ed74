/*
 * Offers the view model's submit as a () -> Unit, via a wrapper class or a bound reference.
 */
package com.rensavan.feature.activity.compose

internal class ActivityComposeSubmitAction(
    private val viewModel: ActivityComposeViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.submit()
    }
}

// 发布按钮直接交给 ViewModel 提交表单
internal fun submitAction(vm: ActivityComposeViewModel): () -> Unit = vm::submit
