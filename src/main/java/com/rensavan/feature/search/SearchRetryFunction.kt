package com.rensavan.feature.search

/** Calls retry on the search view model. */
internal class SearchRetryFunction(
    private val vm: SearchViewModel,
) : Function0<Unit> {
    override fun invoke() {
        // Delegates on every invoke and keeps no state of its own.
        vm.retry()
    }

}
