/*
 * Handles a landed share link in two steps. onReceived skips codes it has already seen, saves a
 * referral locally when the user is not authenticated, then records the app open. decide resolves
 * the code through the repository and turns the result into a ShareNavDecision through
 * shareNavDecision. Deduplication depends on the received set, which lasts only as long as this
 * instance.
 */
package com.rensavan.feature.share.link

import com.rensavan.core.diag.DiagRecorder
import com.rensavan.feature.share.data.ShareRepository
import com.rensavan.feature.share.referral.ShareLocalStore
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

/**
 * 分享链接落地流程：引荐存本地 → record-open；resolve → 决定导航目标。
 *
 * [received] 按 code 去重，同一 code 只处理一次。
 *
 * 引荐写入失败时不中断流程，只记一行 `SHARE_SAVE_FAIL` 进诊断。
 *
 * 不直接做导航，由调用方按 [ShareNavDecision] 落到具体页面。
 */
class ShareLinkCoordinator(
    private val repo: ShareRepository,
    private val local: ShareLocalStore,
) {
    /**
     * Holds the codes already handled; hasReceived reads it.
     */
    private val received = mutableSetOf<String>()

    fun hasReceived(code: String): Boolean = code in received

    /** 记录引荐与落地。同 token 只真正执行一次。 */
    suspend fun onReceived(code: String, authenticated: Boolean): Unit = withContext(NonCancellable) {
        // The code is added before any work, and add returns false for a repeat code. Under
        // NonCancellable, the referral save and recordAppOpen still finish if the caller is
        // cancelled.
        if (!received.add(code)) return@withContext
        DiagRecorder.share("link received auth=$authenticated")
        if (!authenticated) {
            // A failed save is caught so that recordAppOpen still runs; exceptions from
            // recordAppOpen are not caught here.
            try { local.savePendingReferral(code) } catch (e: Exception) {
                DiagRecorder.err("SHARE_SAVE_FAIL", e::class.simpleName.orEmpty())
            }
        }
        repo.recordAppOpen(code)
    }

    /** resolve 后决定去哪。repo 异常记为 [ShareNavDecision.NetworkError]。 */
    suspend fun decide(code: String, isGuest: Boolean): ShareNavDecision =
        repo.resolve(code).fold(
            onSuccess = { result ->
                shareNavDecision(result, isGuest).also {
                    // This is logged only when resolve succeeds, after the decision has been
                    // built.
                    DiagRecorder.share("resolve valid=${result.valid} type=${result.targetType}")
                }
            },
            onFailure = { currentCoroutineContext().ensureActive(); ShareNavDecision.NetworkError },
        )
}
