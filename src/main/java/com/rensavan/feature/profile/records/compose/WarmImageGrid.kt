/*
 * Lays out a wrapping grid of 96dp image cells. Each cell crops its URL image and has a top-end
 * remove button that reports the cell's index. An add cell follows while fewer than nine images
 * are given. The caller owns the list: the grid only raises onAdd and onRemove and redraws from
 * whatever images it receives. uploading only changes the add cell's look and whether it takes
 * clicks.
 */
package com.rensavan.feature.profile.records.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import com.rensavan.design.SbColors
import com.rensavan.feature.common.warm.WarmColors

/**
 * 暖色图片网格：每张 96dp 带右上角移除角标，不足 9 张时末尾一个「+」格（上传中换成加载圈、不可点）。
 */
@Composable
fun WarmImageGrid(
    images: List<String>,
    uploading: Boolean,
    onAdd: () -> Unit,
    onRemove: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    // One shape serves both the clip of every cell and the add cell's border, so corners and
    // outline line up.
    val cellShape = RoundedCornerShape(14.dp)
    FlowRow(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The index sent to onRemove is the position in the current list, so the caller removes by
        // position; duplicate URLs still map to distinct cells.
        images.forEachIndexed { idx, url ->
            Box(Modifier.size(96.dp).clip(cellShape).background(WarmColors.divider)) {
                AsyncImage(
                    model = url,
                    contentDescription = "图片 ${idx + 1}",
                    contentScale = ContentScale.Crop,
                    modifier = Modifier.fillMaxSize(),
                )
                IconButton(
                    onClick = { onRemove(idx) },
                    modifier = Modifier.align(Alignment.TopEnd).size(26.dp),
                ) { removeImageIcon() }
            }
        }
        // Nine is the cap: 8 images show 8 cells plus the add cell, while 9 or more show no add
        // cell.
        if (images.size < 9) {
            Box(
                modifier = Modifier
                    .size(96.dp)
                    .clip(cellShape)
                    .background(Color.White)
                    .border(1.dp, WarmColors.divider, cellShape)
                    .clickable(enabled = !uploading, onClick = onAdd),
                contentAlignment = Alignment.Center,
            ) {
                // While uploading, the clickable is also disabled, so onAdd cannot fire again
                // until uploading turns false.
                if (uploading) {
                    CircularProgressIndicator(Modifier.size(24.dp), color = WarmColors.primary, strokeWidth = 2.dp)
                } else {
                    Icon(Icons.Filled.Add, contentDescription = "添加图片", tint = SbColors.Neutral.ink3)
                }
            }
        }
    }
}
