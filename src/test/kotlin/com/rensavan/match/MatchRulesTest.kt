/*
 * Unit tests of plain functions, with no app or backend involved. They cover the match filter
 * summary and candidate meta line, the invite plan's state transitions and the fields each plan
 * sends, and which routes make a share link wait. Each test builds its values directly and
 * compares the results.
 */
package com.rensavan.match

import com.rensavan.feature.auth.data.model.Gender
import com.rensavan.feature.match.data.model.Candidate
import com.rensavan.feature.match.data.model.SkillLevel
import com.rensavan.feature.match.data.model.SportType
import com.rensavan.feature.match.data.model.TargetGender
import com.rensavan.feature.match.candidates.candidateMetaParts
import com.rensavan.feature.match.filter.matchSummary
import com.rensavan.feature.match.invite.plan.InvitePlanFields
import com.rensavan.feature.match.invite.plan.InvitePlanState
import com.rensavan.feature.match.invite.plan.PlanLocationKind
import com.rensavan.feature.match.invite.plan.PlanPayMode
import com.rensavan.feature.match.invite.plan.PlanRouteSel
import com.rensavan.feature.match.invite.plan.PlanVenueSel
import com.rensavan.feature.match.invite.plan.onSportChanged
import com.rensavan.feature.match.invite.plan.toFields
import com.rensavan.feature.match.invite.plan.withKind
import com.rensavan.feature.match.invite.plan.withVenue
import com.rensavan.feature.share.link.isShareWaitRoute
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules matching, the invite plan and the deep-link wait rest on. */
class MatchRulesTest {
    @Test
    fun filterNeedsSportAndLevelAndCandidatesShowTheirSchool() {
        // A filter without a level yields no summary. With sport and level set, the summary lists
        // the sport, level and target gender labels in that order.
        assertNull(matchSummary(SportType.RUNNING, null, TargetGender.SAME))
        assertEquals(listOf("越野跑", "高级", "异性"), matchSummary(SportType.TRAILRUNNING, SkillLevel.ADVANCED, TargetGender.OPPOSITE))
        val c = Candidate("u1", "阿强", Gender.MALE, "上海", SkillLevel.BEGINNER, 0L, 0.9, "L2", null, true, "复旦大学", sameUniversity = true)
        val parts = candidateMetaParts(SportType.RUNNING, c)
        assertTrue(parts.sameSchool)
        // Same school is shown through the sameSchool flag, not as words in the text. The text
        // still ends with the school name.
        assertFalse(parts.text.contains("同校"))
        assertTrue(parts.text.endsWith("复旦大学"))
    }

    @Test
    fun planSendsOnlyTheFieldsOfItsKind() {
        val venue = PlanVenueSel("v1", "体育馆", "路 1 号", slotStartMs = 5_000, fromOrderId = "o1")
        // The plan is set to venue kind, then a venue booked through an order, then AA pay.
        // toFields sends only the slot start 5000, the kind, the order id and the pay mode. The
        // venue's id, name and address are not sent.
        val byOrder = withVenue(withKind(InvitePlanState(), PlanLocationKind.VENUE), venue).copy(payMode = PlanPayMode.AA)
        assertEquals(InvitePlanFields(5_000, "VENUE", venueOrderId = "o1", payMode = "AA"), byOrder.toFields())
        // Leaving the venue drops its pay mode; a sport without routes drops a route plan.
        assertEquals(PlanPayMode.NONE, withKind(byOrder, PlanLocationKind.POINT).payMode)
        val route = withKind(InvitePlanState(), PlanLocationKind.ROUTE).copy(route = PlanRouteSel("r1", "江边"))
        // A route plan survives a change to cycling. A change to badminton drops it, leaving every
        // field at its default.
        assertEquals(InvitePlanFields(locationKind = "ROUTE", routeId = "r1"), route.onSportChanged(SportType.CYCLING).toFields())
        assertEquals(InvitePlanFields(), route.onSportChanged(SportType.BADMINTON).toFields())
    }

    @Test
    fun shareLinksWaitForSplashLoginAndProfileSetup() {
        // A null route counts as waiting, as do privacy, splash, both login steps and profile
        // setup. The main route does not.
        listOf(null, "shell/privacy", "shell/splash", "auth/login", "auth/sms", "auth/profile-setup").forEach { assertTrue(it, isShareWaitRoute(it)) }
        assertFalse(isShareWaitRoute("main"))
    }
}
