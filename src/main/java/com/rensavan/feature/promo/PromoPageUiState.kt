/*
 * Screen state for a promo page. The defaults describe a load in progress, with no content or
 * error.
 */
package com.rensavan.feature.promo

import com.rensavan.feature.promo.api.PromoContentModel

data class PromoPageUiState(
    val loading: Boolean = true,
    val content: PromoContentModel? = null,
    val notFound: Boolean = false,
    val error: String? = null,
)
