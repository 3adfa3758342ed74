/*
 * Checks two rules with no app running: ShareLinkParser.parseCode finds an eight-character code
 * after /s/ only on the app's own host or custom scheme, and shareNavDecision turns a resolved
 * link plus a guest flag into a navigation outcome.
 */
package com.rensavan.share

import com.rensavan.feature.share.data.ShareResolveResult
import com.rensavan.feature.share.link.ShareLinkParser
import com.rensavan.feature.share.link.ShareNavDecision
import com.rensavan.feature.share.link.shareNavDecision
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** The rules a share link rests on: which links carry a code, and where a resolved link may go. */
class ShareRulesTest {
    @Test
    fun parserTakesEightCharacterCodesOfTheAppsLinksOnly() {
        // The link may sit inside other text, as in a pasted message, and the code is still found.
        assertEquals("Ab3dE6gH", ShareLinkParser.parseCode("看看 https://linkhub.example/s/Ab3dE6gH 吧"))
        assertEquals("Ab3dE6gH", ShareLinkParser.parseCode("sportbuddy://s/Ab3dE6gH"))
        // A ninth character makes the whole match fail rather than being cut to eight.
        assertNull(ShareLinkParser.parseCode("https://linkhub.example/s/Ab3dE6gH9"))
        assertNull(ShareLinkParser.parseCode("https://evil.linkhub.example/s/Ab3dE6gH"))
        assertNull(ShareLinkParser.parseCode("https://linkhub.example/s/Ab3d"))
    }

    @Test
    fun guestsMayOpenPublicTargetsButNeedLoginForCoaches() {
        // The second argument is whether the viewer is a guest. A guest reaches a route directly,
        // but a coach target comes back as NeedLogin carrying the same route, to be opened after
        // login.
        assertEquals(ShareNavDecision.Navigate("routes/r1/detail"), shareNavDecision(ShareResolveResult(true, "ROUTE", "r1"), true))
        assertEquals(ShareNavDecision.NeedLogin("coaches/c1/detail"), shareNavDecision(ShareResolveResult(true, "COACH", "c1"), true))
        assertEquals(ShareNavDecision.Navigate("coaches/c1/detail"), shareNavDecision(ShareResolveResult(true, "COACH", "c1"), false))
        // An unsuccessful result gives Invalid whatever its target. A successful one with an empty
        // id gives NoTarget.
        assertEquals(ShareNavDecision.Invalid, shareNavDecision(ShareResolveResult(false, "ROUTE", "r1"), false))
        assertEquals(ShareNavDecision.NoTarget, shareNavDecision(ShareResolveResult(true, "APP", ""), false))
    }
}
