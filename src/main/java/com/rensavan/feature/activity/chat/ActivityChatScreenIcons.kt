/*
 * Holds composable lambdas that each draw a fixed Material filled icon, label and tint, so callers
 * can pass them as icon slots without extra arguments.
 */
package com.rensavan.feature.activity.chat

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Mood
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.rensavan.design.SbColors

/**
 * 聊天页共用图标。
 */
object ActivityChatScreenIcons {
  /**
   * Add glyph, tinted with the neutral ink2 colour like the mood icon.
   */
  val moreGridVector: @Composable () -> Unit = { Icon(Icons.Filled.Add, "更多", tint = SbColors.Neutral.ink2) }
  val moodLine: @Composable () -> Unit = { Icon(Icons.Filled.Mood, "表情", tint = SbColors.Neutral.ink2) }
  /**
   * White tint does not change with theme.
   */
  val closeLineGlyph: @Composable () -> Unit = { Icon(Icons.Filled.Close, "关闭", tint = Color.White) }
  val closeLineOnLightboxGlyph: @Composable () -> Unit = { Icon(Icons.Filled.Close, "关闭", tint = Color.White) }
}
