package com.rensavan.feature.shell.home.banner

import kotlinx.serialization.Serializable

/**
 * 持久化 envelope：banner + 当时所属 uid。
 */
@Serializable
internal data class StoredHomeBanners(val uid: String? = null, val list: HomeBannerListDto)
