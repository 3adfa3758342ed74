/*
 * Drives the upgrade prompt. checkNow stores a fetched prompt in the shared holder, and each UI
 * callback reads that prompt and reports an event for its strategy in the given scope. For
 * optional prompts, the callbacks also clear the prompt locally and mark it shown; report failures
 * are swallowed.
 */
package com.rensavan.feature.upgrade

import com.rensavan.feature.upgrade.data.UpgradePrompt
import com.rensavan.feature.upgrade.data.UpgradeRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 升级提示状态机：上报展示、点击升级/稍后，并标记已展示。
 */
class UpgradeCheckCoordinator(
    private val repo: UpgradeRepository,
    private val holder: UpgradePromptStateHolder,
    private val scope: CoroutineScope,
) : UpgradeChecker {

    /**
     * A null fetch result clears any prompt that is currently shown.
     */
    override suspend fun checkNow() {
        val p = repo.fetchPrompt()
        holder.set(p)
    }

    fun onShown() {
        val p = current() ?: return
        scope.launch {
            runCatching { repo.report(p.directive.strategyId, "SHOWN", p.fromVersionCode) }
        }
    }

    fun onClickUpgrade() {
        val p = current() ?: return
        // A forced prompt stays visible after the upgrade click, and only an optional one is
        // cleared before reporting.
        if (!p.forced) holder.clear()
        scope.launch {
            // markShown runs only if report did not throw, because both share one runCatching
            // block.
            runCatching {
                repo.report(p.directive.strategyId, "CLICKED", p.fromVersionCode)
                if (!p.forced) repo.markShown(p.directive.strategyId)
            }
        }
    }

    fun onLater() {
        val p = current() ?: return
        // A forced prompt cannot be postponed, so Later does nothing for it.
        if (p.forced) return
        holder.clear()
        scope.launch {
            runCatching {
                repo.report(p.directive.strategyId, "LATER", p.fromVersionCode)
                repo.markShown(p.directive.strategyId)
            }
        }
    }

    private fun current(): UpgradePrompt? = holder.prompt.value
}
