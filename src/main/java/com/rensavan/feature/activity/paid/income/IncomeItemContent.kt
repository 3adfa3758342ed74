/*
 * Renders the income list's summary block and its per-registration rows with Jetpack Compose, both
 * as LazyItemScope extensions so they are emitted as lazy-list items. ActivityIncomeHeader reads
 * one ActivityIncomeDto and the activityStatus of an IncomeUi. It lays out, from top to bottom, a
 * kick line and status chip, the large payout figure, an optional payout-account row, a step strip
 * built by incomeSteps, breakdown rows built by incomeRows, a total, a notice and a section title.
 * IncomeLineRow renders one IncomeLineDto. Amounts arrive in fen and are turned into text only
 * through RaceMoney helpers.
 */
package com.rensavan.feature.activity.paid.income

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.rensavan.feature.activity.api.dto.ActivityIncomeDto
import com.rensavan.feature.activity.paid.RaceDates
import com.rensavan.feature.activity.paid.RaceMoney
import com.rensavan.feature.activity.race.RaceAlipayIcon
import com.rensavan.feature.activity.race.RaceChip
import com.rensavan.feature.activity.race.RaceColors
import com.rensavan.feature.activity.race.RaceDims
import com.rensavan.feature.activity.race.RaceKick
import com.rensavan.feature.activity.race.RaceLabel
import com.rensavan.feature.activity.race.RaceSecTitle
import com.rensavan.feature.activity.race.RaceText
import com.rensavan.feature.activity.race.lineBottom
import com.rensavan.feature.activity.race.lineStart
import com.rensavan.feature.activity.race.lineTop
import androidx.compose.foundation.layout.width
import com.rensavan.feature.activity.api.dto.IncomeLineDto
import com.rensavan.feature.activity.detail.bibLabel
import com.rensavan.feature.activity.race.RaceAvatar
import com.rensavan.feature.activity.race.RaceChipStyle

// Summary item of the income list: header and amount, payout account, settlement steps, breakdown and total.
@Composable
internal fun LazyItemScope.ActivityIncomeHeader(
  income: ActivityIncomeDto,
  state: IncomeUi,
) {
  Column(
    modifier = Modifier.padding(
        start = RaceDims.page,
        top = 16.dp,
        end = RaceDims.page,
      ),
  ) {
    // The kick text combines the title, the first element of RaceDates.dateBlock for startAt, and
    // the activity status; this is the only place the IncomeUi state is read.
    RaceKick(
      incomeKickText(
        income.title,
        RaceDates.dateBlock(income.startAt).first,
        state.activityStatus,
      ),
    )
    // incomeChip derives both the chip text and its style from settleStatus, so the two always
    // change together.
    val (chipText, chipStyle) = incomeChip(income.settleStatus)
    RaceChip(
      chipText,
      chipStyle,
      Modifier.padding(top = 10.dp),
    )
    // Merging descendants makes the currency sign and the number one accessibility node, and top
    // alignment lines up their tops despite the 40 and 84 sizes.
    Row(
      modifier = Modifier
        .padding(top = 12.dp)
        .semantics(mergeDescendants = true) {},
      verticalAlignment = Alignment.Top,
    ) {
      RaceLabel(
        text = "¥",
        color = RaceColors.ink,
        style = RaceText.bebas(40.0f, 1.2f),
      )
      // The same payoutFen feeds the total row below through yuanFixed instead of numFixed, so the
      // headline and the total cannot disagree.
      RaceLabel(
        text = RaceMoney.numFixed(income.payoutFen),
        color = RaceColors.ink,
        style = RaceText.bebas(84.0f, 0.82f),
      )
    }
  }
  // Copying to a local val lets the null check smart-cast it inside the block; when the account is
  // null, the whole row is left out.
  val payoutAccount = income.payoutAccount
  if (payoutAccount != null) {
    Row(
      modifier = Modifier.padding(
          start = RaceDims.page,
          top = 12.dp,
          end = RaceDims.page,
        ),
      verticalAlignment = Alignment.CenterVertically,
      horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
      RaceAlipayIcon(18.dp)
      // Only the exact value "PAID_OUT" selects the past-tense "settled to" wording, and every
      // other status, unknown ones included, gets the future "will settle to" wording.
      val prefix: String =
        if (income.settleStatus == "PAID_OUT") "已结算到" else "将结算到"
      RaceLabel(
        text = prefix,
        color = RaceColors.ink,
        style = RaceText.sans(13.0f),
      )
      RaceLabel(
        text = payoutAccount.accountMasked,
        color = RaceColors.ink,
        style = RaceText.sans(13.0f, FontWeight.Bold),
      )
    }
  }
  val steps: List<Triple<String, String, StepState>> =
    incomeSteps(income)
  // IntrinsicSize.Min together with fillMaxHeight on each cell makes every step cell as tall as
  // the tallest one, so the backgrounds fill evenly. Padding by the stroke after the border keeps
  // the cell backgrounds from painting over the frame.
  Row(
    modifier = Modifier
      .padding(
        start = RaceDims.page,
        top = 16.dp,
        end = RaceDims.page,
      )
      .fillMaxWidth()
      .height(IntrinsicSize.Min)
      .border(RaceDims.stroke, RaceColors.ink)
      .padding(RaceDims.stroke),
  ) {
    // The index only decides which cells get a leading divider: with three steps, the second and
    // third each get one, giving two in total.
    var index: Int = 0
    for (step: Triple<String, String, StepState> in steps) {
      val (label: String, value: String, state: StepState) = step
      // DONE maps to ink, CUR to coral, and any other state to paper.
      val bg =
        when (state) {
          StepState.DONE -> RaceColors.ink
          StepState.CUR -> RaceColors.coral
          else -> RaceColors.paper
        }
      // weight(1f) gives every step an equal share of the width, whatever its text length.
      Column(
        modifier = Modifier
          .weight(1.0f)
          .fillMaxHeight()
          .background(bg)
          .then(
            if (index > 0)
              Modifier
                .lineStart(RaceDims.stroke, RaceColors.ink)
                .padding(start = RaceDims.stroke)
            else Modifier
          )
          .padding(10.dp),
      ) {
        // Text turns white only on the ink background of DONE; coral and paper cells keep ink text
        // for contrast.
        val fg =
          if (state == StepState.DONE) RaceColors.white else RaceColors.ink
        RaceLabel(
          text = label,
          color = fg,
          style = RaceText.mono(10.0f, 0.04f),
        )
        RaceLabel(
          text = value,
          modifier = Modifier.padding(top = 3.dp),
          color = fg,
          style = RaceText.heavy(13.0f),
        )
      }
      index++
    }
  }
  Column(
    modifier = Modifier.padding(
        start = RaceDims.page,
        top = 14.dp,
        end = RaceDims.page,
      ),
  ) {
    // Each triple holds a label, an already formatted value and a flag that switches the value to
    // the neg colour.
    val rows: List<Triple<String, String, Boolean>> =
      incomeRows(income)
    for (row: Triple<String, String, Boolean> in rows) {
      val (label: String, value: String, negative: Boolean) = row
      // The hairline bottom padding sits right after lineBottom, the same pairing that lineStart
      // and stroke padding use in the step strip.
      Row(
        modifier = Modifier
          .fillMaxWidth()
          .lineBottom()
          .padding(bottom = RaceDims.hairline)
          .padding(vertical = 10.dp),
        horizontalArrangement = Arrangement
          .SpaceBetween,
      ) {
        // Baseline alignment lines up the 13.5 sans label and the 22 bebas value on their text
        // baselines instead of their boxes.
        RaceLabel(
          text = label,
          modifier = Modifier.alignByBaseline(),
          color = RaceColors.ink,
          style = RaceText.sans(13.5f),
        )
        RaceLabel(
          text = value,
          modifier = Modifier.alignByBaseline(),
          color =
            if (negative) RaceColors.neg else RaceColors.ink,
          style = RaceText.bebas(22.0f, 1.5f),
        )
      }
    }
    // A heavy top line with matching padding separates the total from the breakdown rows; its
    // label comes from totalLabel and depends on settleStatus.
    Row(
      modifier = Modifier
        .fillMaxWidth()
        .lineTop(RaceDims.heavy, RaceColors.ink)
        .padding(top = RaceDims.heavy)
        .padding(vertical = 10.dp),
      horizontalArrangement = Arrangement
        .SpaceBetween,
    ) {
      RaceLabel(
        text = totalLabel(income.settleStatus),
        modifier = Modifier.alignByBaseline(),
        color = RaceColors.ink,
        style = RaceText.heavy(13.5f),
      )
      RaceLabel(
        text = RaceMoney.yuanFixed(income.payoutFen),
        modifier = Modifier.alignByBaseline(),
        color = RaceColors.ink,
        style = RaceText.bebas(28.0f, 1.5f),
      )
    }
  }
  RaceLabel(
    text = "结算前若有报名者投诉，客服核实期间会暂缓结算。",
    modifier = Modifier.padding(
        start = RaceDims.page,
        top = 10.dp,
        end = RaceDims.page,
      ),
    color = RaceColors.mute,
    style = RaceText.sans(11.5f, FontWeight.Normal, 1.6f),
  )
  // The count is the raw size of income.lines, so cancelled entries, which IncomeLineRow still
  // draws, are included.
  RaceSecTitle(
    "报名明细",
    "${income.lines.size} 笔",
  )
}

// One income line: bib number, avatar, nickname with a cancelled mark, and the net amount.
@Composable
internal fun LazyItemScope.IncomeLineRow(lineDto: IncomeLineDto) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier.padding(horizontal = RaceDims.page)
            .fillMaxWidth()
            .lineBottom()
            .padding(bottom = RaceDims.hairline)
            .padding(vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // A fixed 40dp width keeps avatars and names in the same column across rows, whatever the
        // bib label's length.
        RaceLabel(
            bibLabel(lineDto.bibNo),
            Modifier.width(40.dp),
            color = RaceColors.mute,
            style = RaceText.bebas(21f, 1.5f),
        )

        RaceAvatar(
            null,
            lineDto.nickname,
            lineDto.uid,
            30.dp,
            12f,
        )

        // 昵称 + 已取消标记
        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier.weight(1f)
        ) {
            // A null nickname falls back to "搭子", the same value passed to the avatar above.
            RaceLabel(
                text = lineDto.nickname ?: "搭子",
                color = RaceColors.ink,
                style = RaceText.sans(13.5f, FontWeight.ExtraBold),
            )

            // Any status other than exactly "PAID", null or unknown values included, shows the
            // cancelled chip.
            if (lineDto.status != "PAID") {
                RaceChip(
                    text = "已取消",
                    style = RaceChipStyle.Mute,
                    modifier = Modifier.padding(start = 4.dp),
                    height = 18.dp,
                )
            }
        }

        // The amount shown is the net after refunds: 5000 fen paid with 2000 refunded gives
        // yuanFixed(3000), always prefixed with "+".
        RaceLabel(
            "+${RaceMoney.yuanFixed(lineDto.amountFen - lineDto.refundedFen)}",
            style = RaceText.mono(10.5f, 0f),
            color = RaceColors.mute
        )
    }
}
