/*
 * Single suspend entry point that triggers an upgrade check.
 */
package com.rensavan.feature.upgrade

/**
 * 升级检查对外契约。
 */
interface UpgradeChecker {
    suspend fun checkNow()
}
