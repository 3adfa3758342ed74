/*
 * Screen state for featured routes, starting in loading with no routes, no error and the feature
 * on.
 */
package com.rensavan.feature.route.featured

import com.rensavan.feature.route.api.dto.RouteSummaryDto

data class FeaturedRoutesUiState(
  val loading: Boolean = true,
  val routes: List<RouteSummaryDto> = emptyList(),
  val error: String? = null,
  val featureOff: Boolean = false,
)
