package com.rensavan.design.component

/** 聊天输入栏下方展开的面板：「+」功能面板 / 「😊」表情面板；null 表示都收起。 */
enum class SbChatInputPanel { PLUS, EMOJI }
