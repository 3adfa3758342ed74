/*
 * Keeps three capture-free composable lambdas as singleton values, so every use reads the same
 * instance: the top bar's back icon, the top bar title and the cover-upload button label.
 */
package com.rensavan.feature.route.compose

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.rensavan.design.SbColors
import com.rensavan.design.generated.SbTypeGenerated

/**
 * Composable singletons 托管无 capture 的 Composable lambda（顶栏返回图标 /
 * 顶栏标题 / 上传封面按钮文本）。
 */
@Suppress("ktlint:standard:property-naming")
object RouteComposeScreenSingletons {

	// region Lambdas
	internal val `lambda$749294225`: @Composable (() -> Unit) = @Composable {
		// The back arrow is tinted with the neutral ink colour, and its content description labels
		// it for screen readers.
		Icon(
            imageVector = Icons.Filled.ArrowBack,
            contentDescription = "返回",
            tint = SbColors.Neutral.ink,
        )
	}

	internal val `lambda$1957566002`: @Composable (() -> Unit) = @Composable {
		Text(
            text = "建路线",
            color = SbColors.Neutral.ink,
            style = SbTypeGenerated.titleMd,
        )
	}

	/**
	 * The RowScope receiver lets this lambda fill a row-scoped content slot, such as a button's
	 * content.
	 */
	internal val `lambda$-1860353751`: @Composable (RowScope.() -> Unit) = @Composable {
		Text(
            text = "上传封面图片（选填）",
            color = SbColors.Neutral.ink3,
            style = SbTypeGenerated.bodyMd,
        )
	}
	// endregion
}
