/*
 * Turns a Compose state holding an optional parameter factory into a Koin parameter supplier.
 */
package com.rensavan.feature

import androidx.compose.runtime.State

import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.emptyParametersHolder

internal class CurrentParamsProvider(
    private val state: State<*>,
) : () -> ParametersHolder {
    override fun invoke(): ParametersHolder {
        // The state is read on each call; a null or non-function value gives an empty holder.
        val params = state.value as? (() -> ParametersHolder)
        return params?.invoke() ?: emptyParametersHolder()
    }
}
