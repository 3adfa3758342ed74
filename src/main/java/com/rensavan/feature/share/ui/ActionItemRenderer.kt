/*
 * Builds one share-sheet cell per SheetAction by passing ShareAction a glyph, a fixed label, a
 * busy flag and a click handler. Each busy flag is true only when busyChannel equals that action's
 * ShareChannels constant, so a pending link shows loading just in its own cell.
 */
package com.rensavan.feature.share.ui

import androidx.compose.runtime.Composable
import com.rensavan.feature.share.data.ShareChannels
import com.rensavan.feature.share.social.SheetAction
import com.rensavan.feature.share.social.WeChatScene

/**
 * Renders one share action. The cell shows its loading text while a link for its own channel is
 * being created ([busyChannel]).
 */
@Composable
internal fun ShareActionItem(
    action: SheetAction,
    busyChannel: String?,
    onCopyLink: () -> Unit,
    onSystemShare: () -> Unit,
    onWeChat: (WeChatScene) -> Unit,
    onPoster: () -> Unit,
) {
    // The when must cover every SheetAction.
    when (action) {
        SheetAction.COPY_LINK -> ShareAction(
            ShareGlyph.COPY_LINK,
            "复制链接",
            busyChannel == ShareChannels.COPY_LINK,
            onCopyLink,
        )

        // The system-share cell is busy under the SYSTEM_SHEET channel, whose name differs from
        // the action's.
        SheetAction.SYSTEM_SHARE -> ShareAction(
            ShareGlyph.SYSTEM_SHARE,
            "系统分享",
            busyChannel == ShareChannels.SYSTEM_SHEET,
            onSystemShare,
        )

        // Both WeChat cells call one onWeChat, passing SESSION here and TIMELINE below.
        SheetAction.WECHAT_SESSION -> ShareAction(
            ShareGlyph.WECHAT,
            "微信好友",
            busyChannel == ShareChannels.WECHAT_SESSION,
        ) { onWeChat(WeChatScene.SESSION) }

        SheetAction.WECHAT_TIMELINE -> ShareAction(
            ShareGlyph.MOMENTS,
            "朋友圈",
            busyChannel == ShareChannels.WECHAT_TIMELINE,
        ) { onWeChat(WeChatScene.TIMELINE) }

        SheetAction.POSTER -> ShareAction(
            ShareGlyph.POSTER,
            "生成海报",
            busyChannel == ShareChannels.POSTER,
            onPoster,
        )
    }
}
