/*
 * Returns strings from a swappable provider in place of a real capture.
 */
package com.rensavan.feature.group.sdk

import kotlin.random.Random

class FakeGroupLivenessLauncher(
    private val tokenProvider: () -> String = {
        "female:${Random.nextInt(100_000, 1_000_000)}"
    },
) : GroupLivenessLauncher {
    override suspend fun capture(): String = tokenProvider()
}
