package com.rensavan.feature.shell.home

import com.rensavan.feature.match.data.model.SportCategory

/** 点击运动分类时的回调：把所选分类交给 onOpenCategory。 */
internal fun categoryClickAction(
    onOpenCategory: (SportCategory) -> Unit,
    cat: SportCategory,
): () -> Unit = { onOpenCategory(cat) }
