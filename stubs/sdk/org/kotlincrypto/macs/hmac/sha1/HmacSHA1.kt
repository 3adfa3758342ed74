/*
 * Replacement for org.kotlincrypto.macs:hmac-sha1 (not served): HMAC-SHA1 on the JDK's
 * javax.crypto.Mac. Only the members the app calls.
 */
package org.kotlincrypto.macs.hmac.sha1

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/** HMAC-SHA1 keyed with [key]. */
class HmacSHA1(key: ByteArray) {
    private val mac: Mac = Mac.getInstance("HmacSHA1").apply { init(SecretKeySpec(key, "HmacSHA1")) }

    /** The MAC of [input] (after anything given before); the instance is then reset. */
    fun doFinal(input: ByteArray): ByteArray = mac.doFinal(input)
}
