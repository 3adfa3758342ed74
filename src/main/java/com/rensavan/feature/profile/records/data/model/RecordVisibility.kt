package com.rensavan.feature.profile.records.data.model

/** 动态可见性：公开 / 仅自己可见 / 草稿 */
enum class RecordVisibility { PUBLIC, SELF_ONLY, DRAFT }
