package com.rensavan.feature.coach.list

/**
 * LazyRow `items` 的默认 contentType:对任意 item 都返回 null。
 */
public object CoachCardNullContentType : Function1<Any?, Nothing?> {
    /**
     * Returning null puts every item in one shared default content type.
     */
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
