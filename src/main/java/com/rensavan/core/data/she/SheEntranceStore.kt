/*
 * Contract for persisting whether the She entrance is collapsed.
 */
package com.rensavan.core.data.she

/**
 * She 入口折叠偏好：仅承载一个布尔，不含敏感数据。
 */
public interface SheEntranceStore {
    public suspend fun collapsed(): Boolean

    public suspend fun setCollapsed(collapsed: Boolean)
}
