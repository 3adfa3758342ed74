package com.rensavan.feature.kyc.sdk

import com.rensavan.feature.kyc.api.dto.KycStartResponse
import kotlin.random.Random

/** Fake launcher: returns the value of [codeProvider], by default a random "ok-" token, without delay. */
class FakeNetAuthLauncher(
    private val codeProvider: () -> String = { "ok-${Random.nextInt(100000, 1000000)}" },
) : NetAuthLauncher {
    // codeProvider runs on every call, so the default gives a fresh six-digit token each time.
    override suspend fun authorize(start: KycStartResponse): String = codeProvider()
}
