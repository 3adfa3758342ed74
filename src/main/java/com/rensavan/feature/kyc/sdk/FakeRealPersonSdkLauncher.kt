package com.rensavan.feature.kyc.sdk

/**
 * Fake launcher: always supported, returns a configurable meta string and a configurable outcome.
 */
class FakeRealPersonSdkLauncher(
    private val metaInfoProvider: () -> String? = { """{"fake":true}""" },
    private val outcomeProvider: (String) -> RealPersonOutcome = { RealPersonOutcome.Submitted("1000") },
) : RealPersonSdkLauncher {
    override val supported: Boolean = true
    // Returns whatever the provider gives, blank strings included; there is no blank-to-null step
    // here.
    override suspend fun metaInfo(): String? = metaInfoProvider()
    // By default every certifyId yields Submitted("1000").
    override suspend fun verify(certifyId: String): RealPersonOutcome = outcomeProvider(certifyId)
}
