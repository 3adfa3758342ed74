/*
 * Plain JUnit tests, with no Robolectric runner or UI, of pure rule functions: refund quotes and
 * policy checks, fee and capacity parsing, publish form validation and the detail screen's call to
 * action. Every call is given the fixed now, so no result depends on the clock. The error cases
 * assert exact user-facing messages, so changing a message's wording breaks these tests.
 */
package com.rensavan.activity

import com.rensavan.feature.activity.api.dto.ActivityItemDto
import com.rensavan.feature.activity.api.dto.MyActivityOrderDto
import com.rensavan.feature.activity.api.dto.PaidEligibilityDto
import com.rensavan.feature.activity.api.dto.PayoutAccountDto
import com.rensavan.feature.activity.compose.CapacityParse
import com.rensavan.feature.activity.compose.ComposeForm
import com.rensavan.feature.activity.compose.parseActivityCapacity
import com.rensavan.feature.activity.compose.validateForm
import com.rensavan.feature.activity.detail.DetailCta
import com.rensavan.feature.activity.detail.detailCta
import com.rensavan.feature.activity.paid.FeeParse
import com.rensavan.feature.activity.paid.RefundPolicy
import com.rensavan.feature.activity.paid.RefundRules
import com.rensavan.feature.activity.paid.RefundTier
import com.rensavan.feature.activity.paid.parseFeeInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** The rules under issue 6's jobs: refund policy and quote, fee and capacity input, the publish form, the detail CTA. */
class ActivityRulesTest {
    /**
     * One hour in milliseconds, the step by which start times are shifted from now.
     */
    private val hour = 3_600_000L
    private val now = 1_800_000_000_000L

    @Test
    fun refundQuoteTakesTheFirstTierReachedAndRestAfterTheLast() {
        val p = RefundPolicy.STANDARD // 48h 100%, 24h 70%, 6h 30%, then 0
        // 50 h before the start is past the 48 h tier, so all of the 10 000 is refunded.
        assertEquals(100, RefundRules.quote(p, 10_000, now + 50 * hour, now).pct)
        // 30 h falls short of 48 h but reaches 24 h, so tier index 1 at 70% applies; 1999 × 70% =
        // 1399.3.
        val at30h = RefundRules.quote(p, 1999, now + 30 * hour, now)
        assertEquals(70, at30h.pct)
        assertEquals(1399, at30h.amountFen) // truncated, never rounded up
        assertEquals(1, at30h.tierIndex)
        // An hour after the start, no tier is reached: nothing comes back and there is no tier
        // index.
        val started = RefundRules.quote(p, 10_000, now - hour, now)
        assertEquals(0, started.amountFen)
        assertNull(started.tierIndex)
    }

    @Test
    fun refundPolicyMustFallTowardsTheStart() {
        // validate returns null for a valid policy, otherwise the message for its fault.
        assertNull(RefundRules.validate(RefundPolicy.LOOSE))
        assertEquals("退款时段须 1–4 段", RefundRules.validate(RefundPolicy(emptyList(), 0)))
        // Tier hours must descend: 6 h followed by 24 h is refused.
        assertEquals("时段须按距开始时间从长到短排列", RefundRules.validate(RefundPolicy(listOf(RefundTier(6, 100), RefundTier(24, 50)), 0)))
        // Percentages must not rise as the hours fall: 50% at 24 h followed by 80% at 6 h is
        // refused.
        assertEquals("越靠近开始，退款比例不能更高", RefundRules.validate(RefundPolicy(listOf(RefundTier(24, 50), RefundTier(6, 80)), 0)))
        // The rest share, applying after the last tier, may not exceed that tier: 60 over 50 is
        // refused.
        assertEquals("最后一段之后的比例不能高于前一段", RefundRules.validate(RefundPolicy(listOf(RefundTier(24, 50)), 60)))
        // Editing keeps at least one tier and at most four.
        val one = RefundPolicy(listOf(RefundTier(24, 100)), 0)
        // Removing the only tier returns the policy unchanged.
        assertEquals(one, RefundRules.removeTier(one, 0))
        // Three adds take a one-tier policy to four tiers; a further add returns the policy
        // unchanged.
        val four = (1..3).fold(one) { p, _ -> RefundRules.addTier(p) }
        assertEquals(4, four.tiers.size)
        assertEquals(four, RefundRules.addTier(four))
    }

    @Test
    fun feeAndCapacityInputs() {
        // Yuan text becomes fen: 12.5 gives 1250.
        assertEquals(FeeParse.Ok(1250), parseFeeInput("12.5"))
        assertEquals(FeeParse.Empty, parseFeeInput(""))
        assertEquals(FeeParse.Invalid("最多两位小数"), parseFeeInput("1.234"))
        // Two decimals parse, but 0.5 yuan is below the 1 yuan floor.
        assertEquals(FeeParse.Invalid("报名费须在 1–2000 元之间"), parseFeeInput("0.5"))
        // Blank text, spaces included, means no limit.
        assertEquals(CapacityParse.Unlimited, parseActivityCapacity("  "))
        assertEquals(CapacityParse.Value(2), parseActivityCapacity("2"))
        // 201 is above the 200 cap.
        assertEquals(CapacityParse.Invalid, parseActivityCapacity("201"))
    }

    @Test
    fun publishFormNamesItsFirstFault() {
        val ok = ComposeForm(title = "晨跑", sport = "RUNNING", startAt = now + hour)
        // null means the form has no fault; the eligibility and the third argument are null for a
        // free activity.
        assertNull(validateForm(ok, null, null, now))
        assertEquals("标题须 1-60 字", validateForm(ok.copy(title = " "), null, null, now))
        assertEquals("请选择运动", validateForm(ok.copy(sport = null), null, null, now))
        // A start equal to now fails: it must be strictly later.
        assertEquals("开始时间须晚于现在", validateForm(ok.copy(startAt = now), null, null, now))
        assertEquals("名额须 2-200，或留空表示不限", validateForm(ok.copy(capacityText = "1"), null, null, now))
        // A paid activity needs identity and a payout account, then a fee.
        val paid = ok.copy(paid = true)
        val elig = PaidEligibilityDto(true, true, null, 10, 100, 200_000, 15)
        // The eligibility has no payout account yet, so the fee is not checked.
        assertEquals("请先完成实名认证和绑定收款支付宝", validateForm(paid, elig, null, now))
        val bound = elig.copy(payoutAccount = PayoutAccountDto("ALIPAY", "138****0000", "*明", now, false))
        assertEquals("请填写报名费", validateForm(paid, bound, null, now))
        // With a payout account bound and a 30 yuan fee, the paid form passes.
        assertNull(validateForm(paid.copy(feeText = "30"), bound, null, now))
    }

    @Test
    fun detailCtaFollowsSignupOrderAndCapacity() {
        val a = ActivityItemDto("a1", "u1", "RUNNING", "晨跑", startAt = now + hour, capacity = 2, signupCount = 1, autoConfirm = true, status = "RECRUITING", feeFen = 3000)
        // Capacity 2 with one signup still leaves a place, so Join carries the 3000 fee.
        assertEquals(DetailCta.Join(3000, 1, 1), detailCta(a, null, null, null, false, now))
        // Once signupCount equals capacity, the call to action is Full.
        assertEquals(DetailCta.Full, detailCta(a.copy(signupCount = 2), null, null, null, false, now))
        val unpaid = MyActivityOrderDto("o1", 3000, 0, "CREATED", now + 60_000)
        // A pending order held until now + 60 000 gives ResumePay with 60 000 ms left.
        assertEquals(DetailCta.ResumePay(3000, 60_000), detailCta(a, "PENDING_PAYMENT", unpaid, null, false, now))
        // Once the hold has run out, the place is offered again.
        assertEquals(DetailCta.Join(3000, 1, 1), detailCta(a, "PENDING_PAYMENT", unpaid.copy(holdExpiresAt = now), null, false, now))
    }
}
