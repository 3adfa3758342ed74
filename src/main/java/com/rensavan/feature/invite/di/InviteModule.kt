package com.rensavan.feature.invite.di

import com.rensavan.core.notify.LocalNotifier
import com.rensavan.feature.application.data.ApplicationRepository
import com.rensavan.feature.im.data.ImRepository
import com.rensavan.feature.invite.InviteHubViewModel
import com.rensavan.feature.invite.badge.InviteBadgeViewModel
import com.rensavan.feature.invite.data.InviteChangedSignal
import com.rensavan.feature.match.data.MatchRepository
import com.rensavan.feature.review.AppReviewGate
import org.koin.dsl.module

/**
 * 邀约模块 — 注册邀约大厅 ViewModel、邀约铃铛角标 ViewModel 与共享的 InviteChangedSignal。
 * InviteHubViewModel 依赖 MatchRepository / ApplicationRepository / InviteChangedSignal / AppReviewGate。
 *
 * InviteBadgeViewModel 顶栏邀约铃铛角标,依赖 ImRepository / ApplicationRepository /
 * MatchRepository / LocalNotifier / InviteChangedSignal。
 */
val inviteModule = module {
    // factory builds a fresh hub ViewModel on every get(), but its changed signal resolves to
    // the one shared singleton below.
    factory {
        InviteHubViewModel(
            matchRepo = get(),
            appRepo = get(),
            changed = get(),
            reviewGate = get(),
        )
    }
    // 单例 signal —— 两个 ViewModel 共享同一实例。
    single { InviteChangedSignal() }
    // badge VM 收同一 signal → 事件驱动重算角标。
    factory {
        // Also a factory. Because the signal is single, an emit from any hub instance reaches
        // every badge instance; a per-get signal would leave the badge never recounting.
        InviteBadgeViewModel(
            imRepository = get(),
            applicationRepository = get(),
            matchRepository = get(),
            notifier = get(),
            changed = get(),
        )
    }
}
