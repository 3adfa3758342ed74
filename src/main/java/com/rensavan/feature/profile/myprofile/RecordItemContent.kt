/*
 * Shows one record from a list as a card in a lazy list and routes the card's gestures to the
 * caller. A tap runs the detail callback and then the open callback, a long press writes the
 * record into the shared managingRecord state that the caller reads, and an image tap opens the
 * preview.
 */
package com.rensavan.feature.profile.myprofile

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.rensavan.design.component.SbRecordCard
import com.rensavan.design.component.SbRecordCardStyle
import com.rensavan.feature.activity.race.LocalRaceFonts
import com.rensavan.feature.profile.records.data.model.SportRecord
import com.rensavan.feature.route.replay.ui.rememberRecordThumbnail

/**
 * Lazy-list item content for the record at [index].
 */
@Composable
internal fun LazyItemScope.RecordItemContent(
    items: List<SportRecord>,
    onOpenRecordDetail: (SportRecord) -> Unit,
    onOpenRecord: (SportRecord) -> Unit,
    onImagePreview: (SportRecord) -> Unit,
    managingRecord: MutableState<SportRecord?>,
    index: Int,
) {
    // index must lie within items, or this lookup throws.
    val record = items[index]
    val data = record.toCardData()

    // The thumbnail is always requested with isMine set to true.
    val thumbnail = rememberRecordThumbnail(record, isMine = true)

    SbRecordCard(
        data = data,
        onClick = remember(record, onOpenRecordDetail, onOpenRecord) {
            {
                // Each remember key rebuilds its lambda when the record or a callback changes, so
                // a tap never acts on a stale record.
                onOpenRecordDetail(record)
                onOpenRecord(record)
            }
        },
        style = SbRecordCardStyle.Warm,
        bebasFamily = LocalRaceFonts.current.bebas,
        imagePainter = thumbnail,
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 20.dp, end = 20.dp, bottom = 12.dp),
        onLongClick = remember(record) { { managingRecord.value = record } },
        // The card passes one argument on image tap; the preview is opened for the whole record.
        onImageClick = remember(record, onImagePreview) {
            { _ -> onImagePreview(record) }
        },
    )
}
