/*
 * Draws one lazy-list entry as a tappable signup row, taking the item at index from an untyped
 * list and opening that signup's profile route through navigateSafely on tap.
 */
package com.rensavan.feature.activity.paid.manage

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.rensavan.feature.activity.api.dto.SignupItemDto
import com.rensavan.feature.activity.detail.bibLabel
import com.rensavan.feature.activity.paid.RaceMoney
import com.rensavan.feature.activity.race.RaceAvatar
import com.rensavan.feature.activity.race.RaceColors
import com.rensavan.feature.activity.race.RaceDims
import com.rensavan.feature.activity.race.RaceLabel
import com.rensavan.feature.activity.race.RaceText
import com.rensavan.feature.activity.race.lineBottom
import com.rensavan.feature.common.nav.navigateSafely

// 报名行：号码 40dp + 头像 + 昵称 + 金额，点击进入个人主页
@Composable
private fun LazyItemScope.SignupRowItem(items: List<Any?>, nav: NavController, index: Int) {
    // The cast throws if the item at index is null or not a SignupItemDto, so this row must only
    // be used for signup positions.
    val s = items[index] as SignupItemDto
    // Modifier order sets the touch target: the horizontal page padding lies outside the clickable
    // area, and the 10dp vertical padding after clickable lies inside it.
    Row(
        modifier = Modifier
            .padding(horizontal = RaceDims.page)
            .fillMaxWidth()
            .lineBottom()
            .padding(bottom = RaceDims.hairline)
            .clickable { nav.navigateSafely("profile/view/${s.uid}") }
            .padding(vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The fixed 40dp width keeps the avatar and name aligned across rows whatever the label
        // length.
        RaceLabel(bibLabel(s.bibNo), Modifier.width(40.dp), RaceColors.mute, style = RaceText.bebas(21f, 1.5f))
        RaceAvatar(s.avatarUrl, s.nickname, s.uid, 30.dp, 12f)
        // weight(1f) gives the name the width left by the fixed columns and pushes the amount to
        // the end; a null nickname shows a placeholder.
        RaceLabel(s.nickname ?: "搭子", Modifier.weight(1f), RaceColors.ink, style = RaceText.sans(13.5f, FontWeight.ExtraBold))
        // A null paidFen shows the free label; any non-null value, including 0, is converted by
        // RaceMoney.yuan and shown with the paid suffix.
        RaceLabel(
            s.paidFen?.let { "${RaceMoney.yuan(it)} · 已付" } ?: "免费",
            color = RaceColors.mute,
            style = RaceText.mono(10.5f, 0f),
        )
    }

}
