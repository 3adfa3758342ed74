/*
 * Sets one key on the AMap maps, location and search SDKs in turn, each through its own static
 * setter.
 */
package com.rensavan.feature.amap

import com.amap.api.location.AMapLocationClient
import com.amap.api.maps.MapsInitializer
import com.amap.api.services.core.ServiceSettings

/**
 * 把高德 key 设给地图、定位、搜索三个 SDK。可重复调用，后一次覆盖前一次。
 */
fun applyAmapKey(key: String) {
    MapsInitializer.setApiKey(key)
    AMapLocationClient.setApiKey(key)
    ServiceSettings.getInstance().setApiKey(key)
}
