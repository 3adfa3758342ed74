/*
 * Suspend action that adds one sticker url through the repository when invoked, finishing once
 * that add call returns.
 */
package com.rensavan.feature.group.detail

import com.rensavan.feature.im.sticker.data.StickerRepository

/**
 * 关键逻辑：把选中的表情 url 加入用户的表情集合。
 */
private class StickerAdder(
    private val repository: StickerRepository,
    private val url: String,
) : suspend () -> Unit {
    override suspend operator fun invoke() {
        repository.add(url)
    }
}
