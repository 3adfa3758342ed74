/*
 * Fixed cancellation reason labels, compiled into a top-level JVM class.
 */
@file:JvmName("CancelActivityViewModelKt")

package com.rensavan.feature.activity.paid.cancelactivity

val CANCEL_REASONS = listOf("天气原因", "人数不足", "场地变动", "其他")
