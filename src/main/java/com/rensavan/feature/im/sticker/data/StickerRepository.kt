package com.rensavan.feature.im.sticker.data

import com.rensavan.core.common.api.SbErrorException
import com.rensavan.core.diag.DiagRecorder
import com.rensavan.core.network.error.ErrorEventBus
import com.rensavan.core.network.error.ErrorMapper
import com.rensavan.core.network.error.mapThrowable
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Custom-sticker repository. Exposes a [stickers] flow; successful adds/deletes are applied to the
 * local cache without a refetch. Failures are run through [mapThrowable]; an [SbErrorException] is
 * recorded in [DiagRecorder] and, for add/delete, emitted on the [ErrorEventBus].
 */
class StickerRepository(
    private val remote: StickerRemote,
    private val bus: ErrorEventBus = ErrorEventBus(ErrorMapper()),
) {
    /**
     * Empty until the first successful load or add.
     */
    private val _stickers = MutableStateFlow<List<Sticker>>(emptyList())
    val stickers: StateFlow<List<Sticker>> = _stickers.asStateFlow()

    /** Pull the current set from the backend (replaces the cache). */
    suspend fun load(): Result<Unit> = runCatching {
        // The whole list is mapped before assignment, so a failure keeps the previous cache.
        _stickers.value = remote.list().map { it.toModel() }
    }.recoverCatching { mapThrowable(it) }
        .onFailure { (it as? SbErrorException)?.let { e -> DiagRecorder.err(e.error.code, e.error.message) } }

    /** Register a sticker from [imageUrl]; replaces any entry with the same id and appends it on success. */
    suspend fun add(imageUrl: String): Result<Unit> = runCatching {
        val added = remote.add(imageUrl).toModel()
        // Dropping any entry with the same id before appending keeps ids unique and moves a
        // re-added sticker to the end: [a, b] plus b gives [a, b].
        _stickers.value = (_stickers.value.filterNot { it.id == added.id } + added)
    }.recoverCatching { mapThrowable(it) }
        .onFailure { (it as? SbErrorException)?.let { e -> DiagRecorder.err(e.error.code, e.error.message) } }
        .onFailure { (it as? SbErrorException)?.let { e -> bus.emit(e.error) } }

    /** Delete a sticker by id; removes it on success. */
    suspend fun delete(id: String): Result<Unit> = runCatching {
        remote.delete(id)
        // Runs only after remote.delete returns, so a failed delete leaves the cache as it was; an
        // unknown id leaves the list unchanged.
        _stickers.value = _stickers.value.filterNot { it.id == id }
    }.recoverCatching { mapThrowable(it) }
        .onFailure { (it as? SbErrorException)?.let { e -> DiagRecorder.err(e.error.code, e.error.message) } }
        .onFailure { (it as? SbErrorException)?.let { e -> bus.emit(e.error) } }
}
