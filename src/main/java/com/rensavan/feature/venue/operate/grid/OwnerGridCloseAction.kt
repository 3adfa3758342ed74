/*
 * Zero-argument action that passes the cell's slotId to onTapClosed.
 */
package com.rensavan.feature.venue.operate.grid

private class OwnerGridCloseAction(private val onTapClosed: (String) -> Unit, private val cell: OwnerGridCell) :
    () -> Unit {
    override fun invoke() = onTapClosed(cell.slotId)
}
