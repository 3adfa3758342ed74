package com.rensavan.feature.square.board

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.rensavan.design.SbColors
import com.rensavan.design.component.SbBottomSheet
import com.rensavan.design.generated.SbRadiusGenerated
import com.rensavan.feature.activity.race.RaceTheme
import com.rensavan.feature.common.warm.WarmColors
import com.rensavan.feature.common.warm.warmCard
import com.rensavan.feature.match.data.model.SportType
import com.rensavan.feature.square.data.model.SquareFilters

/**
 * 広場フィルター Bottom Sheet。
 */
@Composable
fun SquareFilterSheet(
    current: SquareFilters,
    hasLocation: Boolean,
    onDismiss: () -> Unit,
    onApply: (SquareFilters) -> Unit,
    showCityChip: Boolean = true,
) {
    // Draft copies are taken from current once. Later changes to current do not reset them while
    // the sheet stays open. Nothing reaches the caller until apply, so dismissing drops the edits.
    var gender by remember { mutableStateOf(current.gender) }
    var sport by remember { mutableStateOf(current.sport) }
    var level by remember { mutableStateOf(current.level) }
    var radius by remember { mutableStateOf(current.radiusKm) }

    // sport is kept as an enum name string. A null or unmatched name gives a null sportType.
    val sportType = sport?.let { name -> SportType.entries.firstOrNull { it.name == name } }

    SbBottomSheet(onDismissRequest = onDismiss, containerColor = WarmColors.page) {
        RaceTheme {
            // Changing sport always clears level, so a level picked under one sport is never
            // carried over to another. Apply sends the whole draft as one SquareFilters.
            SquareFilterSheetContent(
                onDismiss = onDismiss,
                sportType = sportType,
                hasLocation = hasLocation,
                gender = gender,
                sport = sport,
                level = level,
                radius = radius,
                showCityChip = showCityChip,
                setGender = { gender = it },
                setSport = { sport = it; level = null },
                setLevel = { level = it },
                setRadius = { radius = it },
                onApply = {
                    onApply(SquareFilters(gender = gender, sport = sport, level = level, radiusKm = radius))
                },
            )
        }
    }
}

/**
 * 距離チップ。選択中はグラデ塗り + 白文字、未選択はカード地。
 * [enabled] が false の時は薄く表示し、タップ無効。
 */
@Composable
private fun DistanceChip(
    text: String,
    selected: Boolean,
    enabled: Boolean,
    modifier: Modifier,
    onClick: () -> Unit,
) {
    val shape = RoundedCornerShape(SbRadiusGenerated.pill)
    // Selected is checked before enabled, so a selected chip keeps its filled look even when
    // disabled. Only the click is turned off then.
    val base =
        if (selected) {
            Modifier
                .shadow(elevation = 8.dp, shape = shape, ambientColor = WarmColors.primary.copy(alpha = 0.2f), spotColor = WarmColors.primary.copy(alpha = 0.55f))
                .clip(shape)
                .background(WarmColors.gradient)
        } else if (enabled) {
            Modifier.warmCard(radius = 18.dp)
        } else {
            Modifier
                .alpha(0.38f)
                .clip(shape)
                .border(1.dp, SbColors.Neutral.ink.copy(alpha = 0.10f), shape)
        }
    // Height is applied before base, so the shadow, fill and border all cover the 36dp box.
    // Clickable comes last, inside any clip that base sets.
    Box(
        modifier =
            modifier
                .height(36.dp)
                .then(base)
                .clickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = text,
            color = if (selected) Color.White else SbColors.Neutral.ink2,
            fontSize = 13.5.sp,
            fontWeight = FontWeight.ExtraBold,
        )
    }
}
