/*
 * Keeps recent route paths and map bitmaps in LinkedHashMaps whose insertion order serves as
 * recency. Each write removes and reinserts its key at the tail, and overflow evicts from the
 * head.
 */
package com.rensavan.feature.activity.race

import androidx.compose.ui.graphics.ImageBitmap

import com.rensavan.feature.route.replay.MapFrame

/** 整单路径 + 已栅格化地图帧的进程级内存缓存（按最近使用淘汰）。 */
object RouteMapCache {
    private val fullPaths = LinkedHashMap<String, List<List<Double>>>()
    /** 以 MapFrame 整体为键 */
    private val bitmaps = LinkedHashMap<MapFrame, ImageBitmap>()
    private val failed = HashSet<String>()

    // 命中后重新放回，移到最近使用端
    fun fullPath(id: String): List<List<Double>>? = fullPaths.remove(id)?.also { fullPaths[id] = it }
    fun putFullPath(id: String, path: List<List<Double>>) {
        fullPaths.remove(id); fullPaths[id] = path
        // Adding a 33rd distinct id evicts the one least recently read or written.
        while (fullPaths.size > 32) fullPaths.remove(fullPaths.keys.first())
    }

    /** 失败标记 */
    fun markFailed(id: String) { failed.add(id) }
    fun hasFailed(id: String): Boolean = id in failed

    /**
     * Reads do not reinsert, so bitmap eviction follows write order only; at most four stay
     * cached.
     */
    fun bitmap(frame: MapFrame): ImageBitmap? = bitmaps[frame]
    fun putBitmap(frame: MapFrame, bmp: ImageBitmap) {
        bitmaps.remove(frame); bitmaps[frame] = bmp
        while (bitmaps.size > 4) bitmaps.remove(bitmaps.keys.first())
    }
}
