package com.rensavan.feature.profile.avatar.edit

import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.unit.IntRect

/** Renders ([img], [rect]) to a ≤640px square JPEG. */
internal fun encodeAvatar(
    img: ImageBitmap,
    rect: IntRect,
): ByteArray = encodeAvatarJpeg(renderAvatar(img, rect, AvatarCrop.outputSize(rect.width)))
