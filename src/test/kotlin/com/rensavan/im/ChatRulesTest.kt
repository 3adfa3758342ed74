package com.rensavan.im

import com.rensavan.feature.im.chat.femaleGateCountdownText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** Issue 8: the countdown line over a chat opened by an accepted application (she speaks first). */
class ChatRulesTest {
    private val hour = 3_600_000L

    @Test
    fun femaleGateCountdownFloorsHoursAndEnds() {
        val now = 1_700_000_000_000L
        assertNull(femaleGateCountdownText(0L, now))
        assertEquals("开口时限已过，会话可能已自动结束", femaleGateCountdownText(now, now))
        assertEquals("剩余约 1 小时，超时未开口将自动结束", femaleGateCountdownText(now + hour * 3 / 2, now))
        assertEquals("剩余不足 1 小时，超时未开口将自动结束", femaleGateCountdownText(now + hour - 1, now))
    }
}
