/*
 * Forwards the topic tab's Boolean flag to selectTopicTab.
 */
package com.rensavan.feature.group.detail

private class SelectTopicTabRef(private val vm: GroupDetailViewModel) : (Boolean) -> Unit {
    override fun invoke(scope: Boolean) {
        vm.selectTopicTab(scope)
    }
}
