/*
 * Wraps the remote track-binding calls so failures never escape: candidates returns an empty list
 * and bind returns a BindOutcome. Both methods run the remote call in runCatching, pass failures
 * through mapThrowable, send any SbErrorException code and message to DiagRecorder, and check for
 * cancellation before building the result.
 */
package com.rensavan.feature.route.bind

import com.rensavan.core.common.api.SbErrorException
import com.rensavan.core.diag.DiagRecorder
import com.rensavan.core.network.error.mapThrowable
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.ensureActive

/**
 * 绑定仓库：把后端错误码映射成 UI 能直接渲染的 [BindOutcome]。
 * 错误以 SbError.code 为分支口径（经 mapThrowable 映射）。
 */
open class TrackBindingRepository(private val remote: TrackBindingRemote) {

    /** 候选列表；失败时记录诊断并返回空列表。 */
    open suspend fun candidates(
        fromMs: Long,
        toMs: Long,
        partnerUid: String? = null,
        activityId: String? = null,
    ): List<BindTarget> {
        val result = runCatching {
            remote.candidates(fromMs, toMs, partnerUid, activityId)
        }
            .recoverCatching { mapThrowable(it) }
            .onFailure { e ->
                (e as? SbErrorException)?.let { DiagRecorder.err(it.error.code, it.error.message) }
            }
        // runCatching also catches CancellationException, so this check rethrows cancellation
        // instead of handing a cancelled caller an empty list.
        coroutineContext.ensureActive()
        // A failure and an empty reply both give an empty list, and only kind, refId and title are
        // kept from each candidate.
        return result.getOrDefault(emptyList())
            .map { BindTarget(kind = it.kind, refId = it.refId, title = it.title) }
    }

    open suspend fun bind(req: TrackBindingRequest): BindOutcome {
        val result = runCatching { remote.bind(req) }
            .recoverCatching { mapThrowable(it) }
            .onFailure { e ->
                (e as? SbErrorException)?.let { DiagRecorder.err(it.error.code, it.error.message) }
            }
        coroutineContext.ensureActive()
        // Failures that are not SbErrorException have a null code, so they land in Failed with the
        // default message, as do unlisted codes.
        return result.fold(
            onSuccess = { record -> BindOutcome.Success(record.id) },
            onFailure = { e ->
                val error = (e as? SbErrorException)?.error
                when (error?.code) {
                    "TRACK_EXISTS" -> BindOutcome.NeedsReplace
                    "FORBIDDEN", "RECORD_NOT_FOUND", "NOT_FOUND" ->
                        BindOutcome.Forbidden("无法归到这次活动 / 搭子")
                    else -> BindOutcome.Failed(error?.message ?: "保存失败，请重试")
                }
            },
        )
    }
}
