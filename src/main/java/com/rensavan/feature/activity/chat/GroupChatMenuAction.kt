/*
 * Enumerates the choices a group chat menu can offer.
 */
package com.rensavan.feature.activity.chat

/** 群聊菜单操作 */
enum class GroupChatMenuAction {
  MEMBERS,
  ANNOUNCEMENT,
  PIN,
  SEARCH,
}
