/*
 * Composable callback that holds one message's data and handlers, then hands them, plus the
 * Composer and int it receives, to activityMessageItemContent.
 */
package com.rensavan.feature.activity.chat

import androidx.compose.runtime.Composer
import com.rensavan.feature.activity.api.dto.ActivityMessageItemDto

class ActivityChatScreenLambda23(
  private val dto: ActivityMessageItemDto,
  private val flag: Boolean,
  private val id: Long,
  private val action1: (Any?) -> Unit,
  private val action2: (Any?) -> Unit,
  private val action3: (Any?) -> Unit,
  private val action4: () -> Unit,
  private val action5: (Any?) -> Unit,
  private val action6: (Any?) -> Unit,
  private val count1: Int,
  private val count2: Int,
) : (Composer?, Int) -> Unit {
  /**
   * The Composer and int pass through unchanged, after the eleven captured values.
   */
  override fun invoke(p0: Composer?, p1: Int) {
    activityMessageItemContent(dto, flag, id, action1, action2, action3, action4, action5, action6, count1, count2, p0, p1)
  }
}
