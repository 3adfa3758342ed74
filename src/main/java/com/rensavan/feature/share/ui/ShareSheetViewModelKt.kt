/*
 * Pure state transitions that the view model uses for the preview fetch.
 */
@file:JvmName("ShareSheetViewModelKt")

package com.rensavan.feature.share.ui

import com.rensavan.core.share.ShareCard

fun ShareSheetUi.previewStarted() =
    copy(previewLoading = true, previewFailed = false)

/**
 * A null card keeps any earlier preview and flags failure only if none exists.
 */
fun ShareSheetUi.previewDone(card: ShareCard?) =
    copy(previewLoading = false, preview = card ?: preview, previewFailed = card == null && preview == null)

fun ShareSheetUi.canStartPreview(): Boolean =
    preview == null && !previewLoading
