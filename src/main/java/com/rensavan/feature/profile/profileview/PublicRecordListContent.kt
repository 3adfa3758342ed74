/*
 * Renders one warm-style record card per sport record, in list order, each with a remembered
 * thumbnail. A card tap reports the record id only when the record has a track.
 */
package com.rensavan.feature.profile.profileview

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.rensavan.design.component.SbRecordCard
import com.rensavan.design.component.SbRecordCardStyle
import com.rensavan.feature.activity.race.LocalRaceFonts
import com.rensavan.feature.common.ui.gallery.ImageGallery
import com.rensavan.feature.profile.records.data.model.SportRecord
import com.rensavan.feature.route.replay.ui.hasTrack
import com.rensavan.feature.route.replay.ui.rememberRecordThumbnail

/** 公开动态列表：有轨迹的记录可点进详情；传了 [onOpenGallery] 时点图进全屏查看。 */
@Composable
internal fun PublicRecordList(
    records: List<SportRecord>,
    onOpenGallery: ((ImageGallery) -> Unit)?,
    onOpen: (String) -> Unit,
) {
    for (record in records) {
        val data = record.toCardData()
        val thumbnail = rememberRecordThumbnail(record, false)
        // Stays null without a gallery handler, so cards get no image click; otherwise a tapped
        // URL becomes a gallery over the record's images, skipped if ImageGallery.of yields null.
        val imageClick: ((String) -> Unit)? = onOpenGallery?.let { onClick ->
            { url: String ->
                ImageGallery.of(record.imageUrls, url)?.let { gallery -> onClick(gallery) }
                // Makes the lambda return Unit whatever the let expression yields, matching the
                // (String) -> Unit type.
                Unit
            }
        }
        val bebas = LocalRaceFonts.current.bebas
        SbRecordCard(
            data,
            {
                // Only records with a recorded track have a detail page.
                if (record.hasTrack()) {
                    onOpen(record.id)
                }
            },
            Modifier.fillMaxWidth(),
            null,
            imageClick,
            thumbnail,
            SbRecordCardStyle.Warm,
            bebas,
        )
    }
}
