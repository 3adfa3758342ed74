package com.rensavan.design.component

/** 贴纸（id + 图片地址）。 */
data class StickerUi(val id: String, val imageUrl: String)
