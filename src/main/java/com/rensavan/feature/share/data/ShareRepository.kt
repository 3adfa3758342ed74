/*
 * Wraps each share-related remote call in a Result and passes any thrown error through
 * mapThrowable. Failures of type SbErrorException are recorded with DiagRecorder.err, and only
 * createLink, send and myInvite also emit them on the bus. Other failure types are not reported.
 * recordAppOpen and claim return nothing, so callers never see their outcome.
 */
package com.rensavan.feature.share.data

import com.rensavan.core.common.api.SbErrorException
import com.rensavan.core.diag.DiagRecorder
import com.rensavan.core.network.error.ErrorEventBus
import com.rensavan.core.network.error.mapThrowable

/** 공유 API 호출 + 오류 보고(DiagRecorder 기록, 일부는 [ErrorEventBus]로 전달). */
class ShareRepository(private val remote: ShareRemote, private val bus: ErrorEventBus) {

  /**
   * When the remote call throws, the outcome of mapThrowable replaces the original failure. An
   * SbErrorException result has its code and message recorded and its error emitted on the bus.
   */
  suspend fun createLink(type: String, id: String, channel: String): Result<CreateShareResult> =
    runCatching { remote.create(CreateShareBody(type, id, channel)) }.recoverCatching { mapThrowable(it) }
      .onFailure { e -> (e as? SbErrorException)?.let { DiagRecorder.err(it.error.code, it.error.message); bus.emit(it.error) } }

  /**
   * Uses the same chain as createLink, so a send failure is both recorded and emitted.
   */
  suspend fun send(body: ShareSendBody): Result<ShareSendResult> =
    runCatching { remote.send(body) }.recoverCatching { mapThrowable(it) }
      .onFailure { e -> (e as? SbErrorException)?.let { DiagRecorder.err(it.error.code, it.error.message); bus.emit(it.error) } }

  /** 오류는 기록만 하고 [ErrorEventBus]로 내보내지 않는다. */
  suspend fun resolve(code: String): Result<ShareResolveResult> =
    runCatching { remote.resolve(code) }.recoverCatching { mapThrowable(it) }
      .onFailure { e -> (e as? SbErrorException)?.let { DiagRecorder.err(it.error.code, it.error.message) } }

  suspend fun recordAppOpen(code: String) {
    // The Result is dropped, so a failed app-open report shows up only in DiagRecorder.
    runCatching { remote.appOpen(code) }.recoverCatching { mapThrowable(it) }
      .onFailure { e -> (e as? SbErrorException)?.let { DiagRecorder.err(it.error.code, it.error.message) } }
  }

  /**
   * Reports failures to the bus in the same way as createLink and send.
   */
  suspend fun myInvite(): Result<MyInvite> =
    runCatching { remote.myInvite() }.recoverCatching { mapThrowable(it) }
      .onFailure { e -> (e as? SbErrorException)?.let { DiagRecorder.err(it.error.code, it.error.message); bus.emit(it.error) } }

  /** 초대 미리보기 — 오류는 기록만 하고 bus로 보고하지 않는다. */
  suspend fun preview(linkCode: String?, inviteCode: String?): Result<ReferralPreview> =
    runCatching { remote.preview(linkCode, inviteCode) }.recoverCatching { mapThrowable(it) }
      .onFailure { e -> (e as? SbErrorException)?.let { DiagRecorder.err(it.error.code, it.error.message) } }

  /** 요청 전송에 성공하면 "claim sent"를 기록한다. 오류는 bus로 보고하지 않는다. */
  suspend fun claim(linkCode: String?, inviteCode: String?) {
    // "claim sent" is recorded only when the chain ends in success. An SbErrorException failure
    // logs the error instead.
    runCatching { remote.claim(ShareClaimBody(linkCode, inviteCode)) }
      .recoverCatching { mapThrowable(it) }
      .onFailure { e -> (e as? SbErrorException)?.let { DiagRecorder.err(it.error.code, it.error.message) } }
      .onSuccess { DiagRecorder.share("claim sent") }
  }
}
