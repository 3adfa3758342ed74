/*
 * Declares a three-value enum, Dot: INK, CORAL and OFF.
 */
package com.rensavan.feature.activity.paid.order

enum class Dot { INK, CORAL, OFF }
