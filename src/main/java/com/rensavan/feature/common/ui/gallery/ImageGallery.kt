/*
 * Describes the viewer's pages and first page, built from all the image URLs plus the one the user
 * tapped.
 */
package com.rensavan.feature.common.ui.gallery

/**
 * 图片查看器的输入：可左右翻页的图片集 + 起始页。单图是退化情形
 * （size=1, startIndex=0）。
 */
data class ImageGallery(
    val urls: List<String>,
    val startIndex: Int,
) {
    companion object {
        /**
         * 由"全部图片 + 用户实际点的那张"构造查看器输入。点到的图不在
         * 集合里时按 0 起步。集合为空返回 null。
         */
        fun of(urls: List<String>, tapped: String): ImageGallery? {
            if (urls.isEmpty()) return null
            // A missing URL gives indexOf -1, which is coerced to 0; with duplicate URLs the first
            // match wins.
            val idx = urls.indexOf(tapped).coerceAtLeast(0)
            return ImageGallery(urls = urls, startIndex = idx)
        }
    }
}
