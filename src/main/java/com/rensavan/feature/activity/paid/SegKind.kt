/*
 * The three kinds a RefundSegment in the refund time band can have.
 */
package com.rensavan.feature.activity.paid

enum class SegKind { FULL, MID, ZERO }
