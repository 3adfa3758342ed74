@file:JvmName("GroupListViewModelKt")

package com.rensavan.feature.group.list

/** 主题分类标签; 未知分类原样返回. */
fun groupTopicCategoryLabel(category: String): String = when (category) {
    "CYCLING_GIRL" -> "骑行女团"
    "RUNNING_SHE" -> "跑步她社"
    "BADMINTON_SIS" -> "羽毛球姐妹"
    else -> category
}
