package com.rensavan.feature.profile.myprofile

/**
 * `LazyListScope.items()` 的 contentType 默认值：始终返回 null。
 */
internal object NoItemKey : (Any?) -> Any? {
    /**
     * The argument is ignored, so every item gets the same null value.
     */
    override fun invoke(record: Any?): Any? = null
}
