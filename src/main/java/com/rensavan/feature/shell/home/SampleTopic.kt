/*
 * Holds a topic's title, its group name and an integer count.
 */
package com.rensavan.feature.shell.home

data class SampleTopic(
    val title: String,
    val group: String,
    val count: Int,
)
