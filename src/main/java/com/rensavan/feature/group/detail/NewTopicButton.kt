/*
 * Renders a full-width clickable bar that opens the compose route for the view model's group. The
 * click handler is remembered and keyed on the controller and view model, so recompositions reuse
 * it. The label is centred in a Box styled with design-system colours, spacing and type.
 */
package com.rensavan.feature.group.detail

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.navigation.NavController

import com.rensavan.design.SbColors
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated

private class NewTopicButton(private val navController: NavController, private val vm: GroupDetailViewModel) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The route is built when clicked, so it reads vm.groupId then: a groupId of 42 gives
        // "groups/42/compose". Keying on both captured objects replaces the lambda if either
        // changes.
        val onClick: () -> Unit = remember(navController, vm) {
            { navController.navigate("groups/" + vm.groupId + "/compose") }
        }
        // Modifier order matters: background and clickable come before padding, so the surface
        // colour and the tap area cover the padded region.
        Box(
            Modifier.fillMaxWidth().background(SbColors.Neutral.surface).clickable(onClick = onClick).padding(SbSpacingGenerated.lg, SbSpacingGenerated.md),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = "＋ 发话题",
                color = SbColors.Brand.primary,
                style = SbTypeGenerated.titleMd
            )
        }
    }
}
