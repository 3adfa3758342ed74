/*
 * Content-type function that gives every item the same null type.
 */
package com.rensavan.feature.group.list

private object NoContentType : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = null
}
