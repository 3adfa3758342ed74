/*
 * Groups every feature's Koin module under one featureModule, so startup registers a single module
 * instead of each feature separately.
 */
package com.rensavan.feature.di

import com.rensavan.feature.activity.di.activityModule
import com.rensavan.feature.application.di.applicationModule
import com.rensavan.feature.auth.di.authModule
import com.rensavan.feature.coach.di.coachModule
import com.rensavan.feature.config.di.configModule
import com.rensavan.feature.group.di.groupModule
import com.rensavan.feature.guest.di.guestModule
import com.rensavan.feature.im.di.imModule
import com.rensavan.feature.insurance.di.insuranceModule
import com.rensavan.feature.invite.di.inviteModule
import com.rensavan.feature.kyc.di.kycModule
import com.rensavan.feature.match.di.matchModule
import com.rensavan.feature.payment.di.paymentModule
import com.rensavan.feature.profile.di.profileModule
import com.rensavan.feature.promo.di.contentModule
import com.rensavan.feature.review.di.reviewModule
import com.rensavan.feature.route.di.routeModule
import com.rensavan.feature.safety.di.safetyModule
import com.rensavan.feature.safetynotice.di.getSafetyNoticeModule
import com.rensavan.feature.search.di.searchModule
import com.rensavan.feature.share.di.shareModule
import com.rensavan.feature.shell.di.shellModule
import com.rensavan.feature.square.di.squareModule
import com.rensavan.feature.theme.di.themeModule
import com.rensavan.feature.upgrade.di.upgradeModule
import com.rensavan.feature.upload.uploadModule
import com.rensavan.feature.venue.di.venueModule

import org.koin.core.module.Module
import org.koin.dsl.module

/** 所有 feature Koin 模块集。 */
val featureModule: Module = module {
    // configModule does not declare FeatureFlagStateHolder, AmapKeyProvider, the sbApi HttpClient
    // or clientOs itself. Another loaded module must supply them, or resolution fails when the
    // repository is first requested.
    includes(configModule)
    includes(upgradeModule)
    includes(reviewModule)
    includes(authModule)
    includes(matchModule)
    includes(inviteModule)
    includes(profileModule)
    includes(imModule)
    includes(safetyModule)
    includes(kycModule)
    includes(applicationModule)
    includes(themeModule)
    // Unlike its neighbours, this entry is built by a function call, which runs once while
    // featureModule is constructed.
    includes(getSafetyNoticeModule())
    includes(groupModule)
    includes(guestModule)
    includes(squareModule)
    includes(activityModule)
    includes(routeModule)
    includes(coachModule)
    includes(venueModule)
    includes(insuranceModule)
    includes(paymentModule)
    includes(searchModule)
    // uploadModule is imported from the upload package itself rather than from a di subpackage.
    includes(uploadModule)
    // contentModule is imported from the promo package, so its name does not match its package.
    includes(contentModule)
    includes(shareModule)
    // Any feature module left out of this list is not registered, so its bindings cannot be
    // resolved.
    includes(shellModule)
}
