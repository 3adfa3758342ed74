/*
 * Immutable value holding one timeline entry's title, sub text and Dot.
 */
package com.rensavan.feature.activity.paid.order

/**
 * Being a data class, equals compares all three fields.
 */
data class TimelineItem(val title: String, val sub: String, val dot: Dot)
