/*
 * Lays out a record's image URLs as rows of cells, with the column count taken from how many URLs
 * there are. Each row is a weighted Row of async-loaded, cropped images, and missing cells in a
 * short last row are filled with spacers.
 */
package com.rensavan.design.component

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import coil3.compose.AsyncImage
import com.rensavan.design.SbColors
import com.rensavan.design.generated.SbRadiusGenerated
import com.rensavan.design.generated.SbSpacingGenerated

/**
 * 动态配图宫格：1 张时 4:3 大图，2 张及以上每行 3 格正方形（2、4 张时每行 2 格）。
 * 点击某格把该图地址交给 onImageClick；为 null 时图片不可点。
 */
@Composable
fun SbRecordImageGrid(
    imageUrls: List<String>,
    onImageClick: ((String) -> Unit)? = null,
    modifier: Modifier = Modifier,
) {
    // An empty list emits nothing, not even the column, so callers can pass any list.
    if (imageUrls.isEmpty()) return
    // One shape serves both the clip and the skeleton background, so the placeholder matches the
    // image corners.
    val shape = RoundedCornerShape(SbRadiusGenerated.sm)
    // Two and four images read better as a 2-wide grid; everything else uses three columns.
    val columns = when (imageUrls.size) {
        // A single image gets a full-width 4:3 cell.
        1 -> 1
        // Example: four images give rows of 2 and 2, and five images fall to the three-column
        // case.
        2, 4 -> 2
        else -> 3
    }
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.xs),
    ) {
        // Example: seven URLs with three columns chunk into rows of 3, 3 and 1, and the last row
        // gets two spacers.
        imageUrls.chunked(columns).forEach { row ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.xs),
            ) {
                // Each image takes an equal weight, and the aspect ratio turns that width into its
                // height; the skeleton colour shows behind the image until it loads.
                row.forEach { url ->
                    AsyncImage(
                        model = url,
                        contentDescription = null,
                        contentScale = ContentScale.Crop,
                        modifier = Modifier
                            .weight(1f)
                            .aspectRatio(if (columns == 1) 4f / 3f else 1f)
                            .clip(shape)
                            .background(SbColors.Functional.skeleton, shape)
                            .then(if (onImageClick != null) Modifier.clickable { onImageClick(url) } else Modifier),
                    )
                }
                // Equal-weight spacers keep a short last row on the same column widths.
                repeat(columns - row.size) { Spacer(Modifier.weight(1f)) }
            }
        }
    }
}
