package com.rensavan.feature.profile.records.data.model

/** 动态分类 */
enum class RecordCategory {
    /**
     * Fallback used when the server category string matches no constant.
     */
    NONE,      // 无分类
    TEACHING,  // 教学动态
    DAILY      // 日常动态
}
