/*
 * Renders the form for posting a venue update, with a two-way type switch, multi-line text, an
 * image grid and a publish button. Everything it draws comes from the view model's ui state, and
 * every user action goes back through view-model methods. Image picking goes through a media
 * sender whose upload flag and results feed setUploading and onAddImage. When the state's done
 * flag is true, onDone is called. The private grid builds a list of cell lambdas and lays them out
 * three to a row.
 */
package com.rensavan.feature.venue.dynamic.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import com.rensavan.design.SbColors
import com.rensavan.design.component.IconAction
import com.rensavan.design.component.SbButton
import com.rensavan.design.component.SbScreenScaffold
import com.rensavan.design.component.SbSegmentedControl
import com.rensavan.design.component.SbTextField
import com.rensavan.design.component.SbTopBar
import com.rensavan.design.generated.SbRadiusGenerated
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated
import com.rensavan.feature.im.media.rememberMediaSender
import org.koin.compose.viewmodel.koinViewModel

/**
 * 场馆动态发布页。文本 + 多图 + 场馆/活动类型切换。
 * 发布完成后回调 [onDone]。
 */
@Composable
fun VenueDynamicComposeScreen(
    venueId: String,
    onDone: () -> Unit,
    vm: VenueDynamicComposeViewModel = koinViewModel(),
) {
    val ui by vm.ui.collectAsState()
    // Keyed on ui.done, so the effect restarts each time the flag changes. It calls onDone only
    // when the flag is true, including when the flag is already true at first composition.
    LaunchedEffect(ui.done) { if (ui.done) onDone() }

    // The labels and typeValues are parallel by index: the label at i stands for the value at i,
    // so both lists must keep the same length and order.
    val typeOptions = listOf("场馆动态", "活动动态")
    val typeValues = listOf("VENUE", "ACTIVITY")
    // indexOf gives -1 when ui.type matches neither value, and coerceAtLeast(0) then selects the
    // first segment; for example, an unrecognised type shows index 0 as selected.
    val typeIdx = typeValues.indexOf(ui.type).coerceAtLeast(0)

    // Failed results are dropped because only onSuccess is handled. Successful attachments whose
    // type is not IMAGE are also ignored, so only image URLs reach the view model.
    val controls = rememberMediaSender(
        onUploading = { vm.setUploading(it) },
        onResult = { result ->
            result.onSuccess { att ->
                // 只收图片，其他类型忽略。
                if (att.type == "IMAGE") vm.onAddImage(att.url)
            }
        },
        imageBiz = "VENUE_DYNAMIC",
    )

    SbScreenScaffold(
        topBar = {
            SbTopBar(
                title = "发布场馆动态",
                action = IconAction(Icons.AutoMirrored.Filled.ArrowBack, onDone, "返回"),
            )
        },
        containerColor = SbColors.Neutral.background,
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(SbSpacingGenerated.lg),
            verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.md),
            horizontalAlignment = Alignment.Start,
        ) {
            Text("动态类型", style = SbTypeGenerated.labelMd, color = SbColors.Neutral.ink2)
            // The tapped index is turned back into a stored value through typeValues; index 1
            // sends "ACTIVITY" to onType.
            SbSegmentedControl(
                options = typeOptions,
                selectedIndex = typeIdx,
                onSelect = { vm.onType(typeValues[it]) },
                modifier = Modifier.fillMaxWidth(),
            )

            Text("动态内容", style = SbTypeGenerated.labelMd, color = SbColors.Neutral.ink2)
            SbTextField(
                value = ui.content,
                onValueChange = vm::onContent,
                modifier = Modifier.fillMaxWidth(),
                placeholder = "分享场馆动态、活动信息…",
                singleLine = false,
                minLines = 4,
            )

            Text("添加图片（选填）", style = SbTypeGenerated.labelMd, color = SbColors.Neutral.ink2)
            // onAdd checks ui.uploading again even though the add cell's clickable is already
            // disabled while uploading, so a second pick cannot start mid-upload.
            DynamicImageGrid(
                urls = ui.imageUrls,
                onAdd = { if (!ui.uploading) controls.pickFromAlbum() },
                onRemove = { url -> vm.onRemoveImage(url) },
                uploading = ui.uploading,
            )

            // The message line appears only while the state carries a non-null error.
            ui.error?.let { Text(it, style = SbTypeGenerated.labelMd, color = SbColors.Semantic.danger) }

            Spacer(Modifier.height(SbSpacingGenerated.sm))
            // Publishing is blocked while a submit is in flight or an image is still uploading, so
            // a post cannot go out without its pending image. The loading spinner reflects only
            // the submit.
            SbButton(
                text = "发布",
                onClick = { vm.submit(venueId) },
                modifier = Modifier.fillMaxWidth(),
                enabled = !ui.submitting && !ui.uploading,
                loading = ui.submitting,
            )
        }
    }
}

/** 多图九宫格：已选图片 + 末尾添加格（上传中显示进度），每行三格。 */
@Composable
private fun DynamicImageGrid(
    urls: List<String>,
    onAdd: () -> Unit,
    onRemove: (String) -> Unit,
    uploading: Boolean,
    max: Int = 9,
    modifier: Modifier = Modifier,
) {
    // The same shape is used for clipping and for the add cell's border, so their corners match.
    val shape = RoundedCornerShape(SbRadiusGenerated.sm)
    // Cells are collected as composable lambdas first, so image cells and the optional add cell
    // can be split into rows the same way.
    val cells = buildList<@Composable () -> Unit> {
        // There is one 96dp cell per URL, in list order. Removal passes the URL itself rather than
        // its position.
        urls.forEach { url ->
            add {
                Box(
                    modifier = Modifier
                        .size(96.dp)
                        .clip(shape)
                        .background(SbColors.Neutral.divider),
                ) {
                    AsyncImage(
                        model = url,
                        contentDescription = "图片",
                        contentScale = ContentScale.Crop,
                        modifier = Modifier.fillMaxSize(),
                    )
                    // Box stacks its children in order, so this button is drawn over the image in
                    // the top-end corner.
                    IconButton(
                        onClick = { onRemove(url) },
                        modifier = Modifier.size(22.dp).align(Alignment.TopEnd),
                    ) {
                        Icon(
                            Icons.Filled.Close,
                            contentDescription = "移除",
                            tint = Color.White,
                            modifier = Modifier.size(14.dp).background(Color.Black.copy(alpha = 0.5f)),
                        )
                    }
                }
            }
        }
        // The add cell exists only below max. For example, 4 URLs give 5 cells, while 9 URLs give
        // exactly 9 cells in three full rows and no add cell.
        if (urls.size < max) {
            add {
                Box(
                    modifier = Modifier
                        .size(96.dp)
                        .clip(shape)
                        .background(SbColors.Neutral.background)
                        .border(1.dp, SbColors.Neutral.divider, shape)
                        .clickable(enabled = !uploading, onClick = onAdd),
                    contentAlignment = Alignment.Center,
                ) {
                    // While uploading, a progress ring replaces the plus icon, and clicks are
                    // disabled above.
                    if (uploading) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(24.dp),
                            color = SbColors.Brand.primary,
                            strokeWidth = 2.dp,
                        )
                    } else {
                        Icon(
                            Icons.Filled.Add,
                            contentDescription = "添加图片",
                            tint = SbColors.Neutral.ink3,
                            modifier = Modifier.size(28.dp),
                        )
                    }
                }
            }
        }
    }

    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm)) {
        // chunked(3) splits the cells into rows, and the last row may be short. For example, 5
        // cells give rows of 3 and 2. An empty URL list still yields one row holding only the add
        // cell.
        cells.chunked(3).forEach { rowCells ->
            Row(
                horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm),
                verticalAlignment = Alignment.Top,
            ) {
                rowCells.forEach { it() }
            }
        }
    }
}
