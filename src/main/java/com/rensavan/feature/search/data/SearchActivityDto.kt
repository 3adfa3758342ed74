/*
 * Serializable record of one activity, with its start time and signup figures.
 */
package com.rensavan.feature.search.data

import kotlinx.serialization.Serializable

/**
 * When signupCount is missing from decoded input it becomes 0, and a missing capacity or coverUrl
 * becomes null.
 */
@Serializable
data class SearchActivityDto(
  val activityId: String,
  val title: String,
  val coverUrl: String? = null,
  val startAt: Long,
  val signupCount: Int = 0,
  val capacity: Int? = null,
)
