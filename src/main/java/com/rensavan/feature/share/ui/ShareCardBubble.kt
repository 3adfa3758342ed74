/*
 * Decides whether a chat message shows a share card, and draws that card. shouldRenderShareCard
 * passes only SHARE messages that have a card and are not recalled. ShareCardBubble then shows the
 * title and summary beside a 64 dp cover box, with a footer tag from shareTypeLabel below. Whether
 * the card can be tapped depends only on shareTargetRoute finding a route for the card's target.
 */
package com.rensavan.feature.share.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import coil3.compose.AsyncImage

import com.rensavan.core.share.ShareCard
import com.rensavan.design.SbColors
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated
import com.rensavan.feature.share.link.shareTargetRoute
import com.rensavan.feature.share.link.shareTypeLabel

/**
 * 分享预览卡片气泡:
 *
 *  - `type == SHARE` 触发渲染；
 *  - 圆角纸面（`surface`, 14 dp）；
 *  - 内容: 标题 + 摘要 + 封面（无封面时显示品牌文字）；
 *    底部小标签: 嗒搭 · {类型}；
 *  - 已撤回（`recalled=true`）态卡片隐藏；
 *  - 目标有可跳转路由时卡片可点击。
 */
fun shouldRenderShareCard(type: String, card: ShareCard?, recalled: Boolean): Boolean =
    // 已撤回的消息不渲染卡片
    type == "SHARE" && card != null && !recalled

/**
 * Expects a card that has already passed shouldRenderShareCard. onClick can only fire when the
 * route check on the clickable modifier succeeds.
 */
@Composable
fun ShareCardBubble(card: ShareCard, enabled: Boolean, onClick: () -> Unit) {
    // The width is capped at 260 dp so long titles wrap inside the bubble. clip comes before
    // background and clickable, so the fill and the ripple both keep the 14 dp corners. padding
    // comes last, so the padded area is tappable too. For example, a target with no route gives
    // null, which disables clickable, so onClick never runs.
    Column(
        modifier = Modifier
            .widthIn(max = 260.dp)
            .clip(RoundedCornerShape(14.dp))
            .background(SbColors.Neutral.surface)
            .clickable(enabled = shareTargetRoute(card.targetType, card.targetId) != null, onClick = onClick)
            .padding(SbSpacingGenerated.md),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The text column sits on the left and the fixed cover on the right, both aligned to the
        // top.
        Row(
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Start,
        ) {
            // weight(1f) gives the text only the width left after the spacer and the 64 dp cover,
            // so long text cannot squeeze the cover.
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
                // 标题（titleMd）
                Text(
                    text = card.title,
                    style = SbTypeGenerated.titleMd,
                    color = SbColors.Neutral.ink,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
                Spacer(Modifier.height(SbSpacingGenerated.xs))
                // 摘要（labelMd, ink-2）
                Text(
                    text = card.summary,
                    style = SbTypeGenerated.labelMd,
                    color = SbColors.Neutral.ink2,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            Spacer(Modifier.width(SbSpacingGenerated.sm))
            // 封面（无封面时显示品牌文字）
            Box(
                modifier = Modifier
                    .size(64.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(SbColors.Neutral.background),
                contentAlignment = Alignment.Center,
            ) {
                // A null coverUrl shows the brand text instead. The box's background colour shows
                // behind either branch.
                if (card.coverUrl != null) {
                    // Crop fills the 64 dp square without distortion and cuts off any overflow.
                    AsyncImage(
                        model = card.coverUrl,
                        contentDescription = null,
                        contentScale = ContentScale.Crop,
                        modifier = Modifier.fillMaxSize(),
                    )
                } else {
                    // 无封面时的品牌文字兜底
                    Text(
                        text = "嗒搭",
                        style = SbTypeGenerated.labelMd,
                        color = SbColors.Brand.primary,
                    )
                }
            }
        }
        // The footer label depends only on targetType, not on whether a route exists.
        Spacer(Modifier.height(SbSpacingGenerated.sm))
        // 底部小标签: 嗒搭 · {类型}
        Text(
            text = "嗒搭 · ${shareTypeLabel(card.targetType)}",
            style = SbTypeGenerated.labelMd,
            color = SbColors.Neutral.ink3,
        )
    }
}
