/*
 * Holds every argument of the venue-management screen so its body can be called again later
 * through the two-argument function shape. The caller-supplied composer and int are passed last,
 * and the two stored $changed values are forwarded unchanged beside them.
 */
package com.rensavan.feature.venue.manage

import androidx.compose.runtime.Composer
import androidx.navigation.NavController

// Re-invokes the screen body with the captured arguments on recomposition.
@Suppress("LongParameterList")
class MyVenuesScreenLambda6(
    private val navController: NavController,
    private val onCompose: (venueId: String?) -> Unit,
    private val onCourts: (venueId: String) -> Unit,
    private val onPricing: (venueId: String) -> Unit,
    private val onGrid: (venueId: String) -> Unit,
    private val onDynamic: (venueId: String) -> Unit,
    private val enabled: Boolean,
    private val viewModel: MyVenuesViewModel,
    private val `$changed`: Int,
    private val `$changed1`: Int,
) : Function2<Composer?, Int, Unit> {
  override operator fun invoke(p1: Composer?, p2: Int) {
    // Arguments are positional, so reordering the stored fields here would hand values to the
    // wrong parameters.
    myVenuesScreenBody(
        navController, onCompose, onCourts, onPricing, onGrid, onDynamic, enabled, viewModel,
        `$changed`, `$changed1`, p1, p2,
    )
  }
}
