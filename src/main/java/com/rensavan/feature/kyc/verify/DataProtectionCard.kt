/*
 * Shows a full-width card that explains how identity verification data is used: an info icon sits
 * beside a title and a body text. The body names the verification vendor from a private constant.
 * The card holds no state and only draws text, so callers just place it and may pass a modifier.
 */
package com.rensavan.feature.kyc.verify

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.rensavan.design.component.SbCard

@Composable
fun DataProtectionCard(modifier: Modifier = Modifier) {
    // Full width is added after the caller's modifier rather than replacing it.
    SbCard(modifier.fillMaxWidth()) {
        // Top alignment keeps the icon level with the title when the body text wraps over several
        // lines.
        Row(verticalAlignment = Alignment.Top) {
            // The icon is only decoration; with a null content description, accessibility services
            // skip it and read just the texts.
            Icon(
                Icons.Outlined.Info,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.primary,
                modifier = Modifier.size(18.dp),
            )
            Spacer(Modifier.width(10.dp))
            // Weight 1 gives the text column the width left after the 18 dp icon and the 10 dp
            // gap, so long text wraps inside the card.
            Column(Modifier.weight(1f)) {
                Text(
                    "数据使用说明",
                    style = MaterialTheme.typography.labelLarge,
                    color = MaterialTheme.colorScheme.onSurface,
                )
                Spacer(Modifier.height(4.dp))
                // The body inserts the vendor constant, so a new vendor name needs only that
                // constant changed.
                Text(
                    "身份核验仅供上架/年审/验票时提交第三方服务商（$KYC_VENDOR_NAME）。" +
                        "我们本地只保留状态，不保存证件原件与人脸图像。",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}

/** 实名核验第三方服务商名称（人脸核验经阿里云完成，见 KycIdentityScreen 的授权文案）。 */
private const val KYC_VENDOR_NAME = "阿里云"
