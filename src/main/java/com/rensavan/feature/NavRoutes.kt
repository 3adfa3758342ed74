package com.rensavan.feature

/** AppRoot 的路由常量。 */
internal object NavRoutes {
    const val Main = "main"
}
