/*
 * Pairs a generic parameter value with its display label.
 */
package com.rensavan.feature.shell.home

internal data class DistStep<P>(val param: P, val label: String)
