/*
 * A tapped image url becomes an ImageGallery built from the record's whole imageUrls list. When
 * ImageGallery.of returns null, the tap does nothing.
 */
package com.rensavan.feature.profile.myprofile

import com.rensavan.feature.common.ui.gallery.ImageGallery
import com.rensavan.feature.profile.records.data.model.SportRecord

/** 点击卡片配图：用该记录的配图列表打开图片画廊。 */
internal class ImageClickAction(
    private val record: SportRecord,
    private val onImagePreview: (ImageGallery) -> Unit,
) : (String) -> Unit {
    override fun invoke(it: String) {
        ImageGallery.of(record.imageUrls, it)?.let(onImagePreview)
    }
}
