package com.rensavan.design.component

/**
 * Labelled action of a modal. `isDanger = true` marks a destructive action.
 */
data class ModalAction(
    val label: String,
    val onClick: () -> Unit,
    val isDanger: Boolean = false,
)
