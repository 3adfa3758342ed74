/*
 * Renders a stateless candidate row card: an avatar with a percentage badge at its corner, then a
 * name line (with an optional badge) above a meta line, then a trailing invite button. Every
 * visual value comes from the parameters and the shared Sb tokens. Invite and whole-card clicks go
 * only to the callbacks the caller passes in.
 */
package com.rensavan.design.component

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.rensavan.design.SbColors
import com.rensavan.design.generated.SbRadiusGenerated
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated

/**
 * SB CandidateCard —— 候选人卡片：行布局，左侧头像（角上叠 "N%" 徽章），中间名字 + meta 两行，
 * 右侧 invite 钮（默认 [SbButton] Primary「邀TA」）。
 *
 * 形态始终 `row` + `surface` 底 + `padding md` + `radius md`。可选 [onClick] 让整卡可点击，
 * 可选 [badge] 在名字右侧显示小角标。
 *
 * 本体只写 prop → 视觉，无 state。spacing/color/type 全走 generated 的 `Sb*`；footprint 徽章走
 * [SbColors.Brand.primary]；头像走 [SbAvatar]。
 *
 * @param name       首行左：候选人名字（`titleMd` Ink）。
 * @param meta       第二行说明文字（`labelMd` ink2）。
 * @param percent    百分比 → 头像角上的 "N%" 徽章。
 * @param onInvite   点击右侧 invite 钮时触发。
 * @param modifier   外层 Row 的 modifier。
 * @param avatarUrl  候选人头像 URL（可空）。
 * @param inviteLabel trailing 按钮文案（默认「邀TA」）。
 * @param onClick    可选，非空时整张卡片可点击。
 * @param badge      可选角标文案——非空时在名字右侧渲染徽章。默认 null。
 */
@Composable
fun SbCandidateCard(
    name: String,
    meta: String,
    percent: Int,
    onInvite: () -> Unit,
    modifier: Modifier = Modifier,
    avatarUrl: String? = null,
    inviteLabel: String = "邀TA",
    onClick: (() -> Unit)? = null,
    badge: String? = null,
) {
    // The caller's modifier comes first in the chain, so its size or outer padding sits outside
    // the card. The clickable is added only when onClick is non-null; otherwise the empty Modifier
    // leaves the chain unchanged. The clip comes before the background so the surface fill gets
    // rounded corners, and the padding comes last so it falls inside that fill.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .clip(RoundedCornerShape(SbRadiusGenerated.md))
            .background(SbColors.Neutral.surface)
            .padding(SbSpacingGenerated.md),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // 百分比徽章叠在头像右下角。
        Box(contentAlignment = Alignment.TopStart) {
            // The badge box below uses align(BottomEnd) inside this Box, which sizes itself to its
            // largest child. The badge is therefore placed inside the avatar's bounds at its
            // lower-right corner rather than hanging off it.
            SbAvatar(avatarUrl, size = SbAvatarSize.Md, fallbackText = name)
            // 角徽：小圆角、品牌主色底、surface 色描边。
            Box(
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .clip(RoundedCornerShape(SbRadiusGenerated.sm))
                    .background(SbColors.Brand.primary)
                    .border(1.5.dp, SbColors.Neutral.surface, RoundedCornerShape(SbRadiusGenerated.sm))
                    .padding(horizontal = 4.dp, vertical = 1.dp),
            ) {
                // The percent value is put into the text without checks or clamping. For example,
                // 87 shows as "87%", and -5 or 140 appear exactly as given.
                Text(
                    text = "$percent%",
                    // 文字用 surface 色，压在品牌色底上。
                    color = SbColors.Neutral.surface,
                    style = SbTypeGenerated.labelMd,
                )
            }
        }

        // weight(1f) lets this column take only the width left over after the avatar and the
        // button are measured. The button keeps its own width, and long text ellipsizes instead of
        // pushing the button out of the row.
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = SbSpacingGenerated.md),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // 首行：候选人名字 —— titleMd Ink，单行 ellipsis；[badge] 存在时紧跟在名字右侧。
            androidx.compose.foundation.layout.Row(
                horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.xs),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f, fill = false) lets the name grow only up to the free width, without
                // filling it. A short name keeps the badge right next to it, and a long name
                // ellipsizes so the badge stays visible.
                Text(
                    text = name,
                    modifier = Modifier.weight(1f, fill = false),
                    style = SbTypeGenerated.titleMd,
                    color = SbColors.Neutral.ink,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // When badge is null, nothing is drawn after the name. RoundedCornerShape(50) is a
                // percentage, so the pill ends are fully round. The background is the same
                // secondary color as the text at 14% alpha.
                if (badge != null) {
                    // 角标 pill：全圆、品牌次色着色。
                    Text(
                        text = badge,
                        color = SbColors.Brand.secondary,
                        style = SbTypeGenerated.labelMd,
                        modifier = Modifier
                            .clip(RoundedCornerShape(50))
                            .background(SbColors.Brand.secondary.copy(alpha = 0.14f))
                            .padding(horizontal = 7.dp, vertical = 1.dp),
                    )
                }
            }
            // 第二行：meta，ink2，单行省略。
            Text(
                text = meta,
                style = SbTypeGenerated.labelMd,
                color = SbColors.Neutral.ink2,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }

        // trailing invite 钮（Primary），内容自身宽度。
        SbButton(
            text = inviteLabel,
            onClick = onInvite,
            variant = SbButtonVariant.Primary,
        )
    }
}
