/*
 * Holds one pending name and ID-number pair: put overwrites any earlier pair, and consume returns
 * it once and clears it.
 */
package com.rensavan.feature.kyc.identity

/**
 * 实名信息的跨屏交接容器：身份页把姓名 / 证件缓存进来，再导航到人脸页，由对方取出一次。
 */
class KycIdentityHandoff {
    private var pending: Pair<String, String>? = null

    fun put(certName: String, certNo: String) { pending = certName to certNo }

    /** 取出并清空；无待交接时返回 null。 */
    fun consume(): Pair<String, String>? = pending.also { pending = null }
}
