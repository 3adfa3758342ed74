/*
 * Draws the add-court entry of a lazy list: a spacer, then a clickable rounded row with a
 * brand-colored label. A click resets the add name to the default and opens the add sheet. Both
 * are set through MutableState objects owned by the caller, so whatever reads them recomposes.
 */
package com.rensavan.feature.venue.operate.courts

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip

import com.rensavan.design.SbColors
import com.rensavan.design.generated.SbRadiusGenerated
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated

/**
 * Holds only state handles. The caller keeps ownership, and writes made here are seen by anything
 * reading the same MutableState.
 */
internal class VenueCourtAddItem(
    private val addName: MutableState<String>,
    private val defaultAddName: String,
    private val showAddSheet: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
                Spacer(Modifier.height(SbSpacingGenerated.sm))
                // Clip comes before clickable, so the ripple and touch area follow the rounded
                // corners. Padding comes after clickable, so the padded area is still tappable.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(SbRadiusGenerated.md))
                        .clickable {
                            // Prefill the add sheet with the default name before showing it
                            addName.value = defaultAddName
                            showAddSheet.value = true
                        }
                        .padding(horizontal = SbSpacingGenerated.lg, vertical = SbSpacingGenerated.md),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text("+ 添加场地", color = SbColors.Brand.primary, style = SbTypeGenerated.bodyMd)
                }
            }
}
