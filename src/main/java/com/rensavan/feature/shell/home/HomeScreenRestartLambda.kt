/*
 * Stores every argument of one HomeScreen call so a recompose scope can run that call again
 * through the Function2<Composer, Int, Unit> interface, replaying the fields in the same order on
 * each invoke.
 */
package com.rensavan.feature.shell.home

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import com.rensavan.feature.shell.home.banner.HomeBannerViewModel
import com.rensavan.feature.shell.home.workout.HomeWorkoutCardViewModel

// Re-invokes HomeScreen with the captured arguments when its scope recomposes.
class HomeScreenRestartLambda(
	val content: @Composable () -> Unit,
	val action1: () -> Unit,
	val action2: (WorkoutAdEntity) -> Unit,
	val action3: () -> Unit,
	val action4: () -> Unit,
	val action5: (WorkoutAdEntity?) -> Unit,
	val action6: () -> Unit,
	val action7: () -> Unit,
	val action8: (String) -> Unit,
	val action9: () -> Unit,
	val action10: () -> Unit,
	val action11: () -> Unit,
	val action12: (String) -> Unit,
	val action13: () -> Unit,
	val action14: (LatLng) -> Unit,
	val model: HomeViewModel,
	val bannerModel: HomeBannerViewModel,
	val workoutModel: HomeWorkoutCardViewModel,
	val flags0: Int,
	val flags1: Int,
	val flags2: Int,
	) :
	Function2<Composer, Int, Unit> {
	/**
	 * The incoming Int p2 is ignored; only the supplied composer replaces captured state.
	 */
	override fun invoke(p1: Composer, p2: Int) {
		// Sets the low bit of flags0 on every re-run, so a stored 0x6 is passed as 0x7, while
		// flags1 and flags2 pass through unchanged.
		HomeScreen(
			content,
			action1,
			action2,
			action3,
			action4,
			action5,
			action6,
			action7,
			action8,
			action9,
			action10,
			action11,
			action12,
			action13,
			action14,
			model,
			bannerModel,
			workoutModel,
			p1,
			flags0 or 0x1,
			flags1,
			flags2,
		)
	}
}
