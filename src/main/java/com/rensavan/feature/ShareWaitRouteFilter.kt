package com.rensavan.feature

import com.rensavan.feature.share.link.isShareWaitRoute

// True once the current route is no longer a share-wait route.
internal suspend fun isPastShareWait(route: String?): Boolean = !isShareWaitRoute(route)
