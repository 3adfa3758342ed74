/*
 * Names the two kinds of record card, session and post.
 */
package com.rensavan.design.component

enum class SbRecordCardType {
    SESSION,
    POST,
}
