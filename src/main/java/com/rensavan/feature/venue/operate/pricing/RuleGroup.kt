package com.rensavan.feature.venue.operate.pricing

/**
 * 「规则带」列表的一组：一个归属（通用或某个场次）下的一列带。
 *
 * [courtId]=null 即通用规则；[title] 是列表里直接展示的人读标题。
 */
data class RuleGroup(val courtId: String?, val title: String, val bands: List<RuleBand>)
