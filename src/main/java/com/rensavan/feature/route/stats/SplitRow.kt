package com.rensavan.feature.route.stats

/** 分段条目：label=段序号（满 1 km 段）或段距公里数；value=配速（速度类运动为段用时）；
 *  extra=速度类运动的段速度，其它运动不足 1 km 段的用时；fraction=最快配速/本段配速 0..1；fastest=是否最快段（高亮）。 */
data class SplitRow(val label: String, val value: String, val extra: String?, val fraction: Float, val fastest: Boolean)
