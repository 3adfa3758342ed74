/*
 * Builds three fixed icons when the file is first loaded. Each comes from mdiIcon, which takes one
 * or more path strings and returns a 24dp vector with a 24 by 24 viewport, so path coordinates map
 * one unit per dp. mdiIcon parses each string and adds it to a single ImageVector as a
 * black-filled path, so several strings stack into one icon.
 */
package com.rensavan.feature.match.invite.plan

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathParser
import androidx.compose.ui.unit.dp

/** 简洁 MDI 路径图标。 */
val IC_planClock: ImageVector = mdiIcon("M12,20A8,8 0 0,1 4,12A8,8 0 0,1 12,4A8,8 0 0,1 20,12A8,8 0 0,1 12,20M12,2A10,10 0 0,0 2,12A10,10 0 0,0 12,22A10,10 0 0,0 22,12A10,10 0 0,0 12,2M12.5,7V12.25L17,14.92L16.25,16.15L11,13V7H12.5Z")
val IC_planPin: ImageVector = mdiIcon("M12,2A7,7 0 0,1 19,9C19,14.25 12,22 12,22C12,22 5,14.25 5,9A7,7 0 0,1 12,2M12,4A5,5 0 0,0 7,9C7,10.5 8.09,12.86 12,17.88C15.91,12.86 17,10.5 17,9A5,5 0 0,0 12,4M12,7A2,2 0 0,1 14,9A2,2 0 0,1 12,11A2,2 0 0,1 10,9A2,2 0 0,1 12,7Z")
val IC_planWallet: ImageVector = mdiIcon("M21,18V19A2,2 0 0,1 19,21H5C3.89,21 3,20.1 3,19V5C3,3.89 3.89,3 5,3H19A2,2 0 0,1 21,5V6H12C10.89,6 10,6.89 10,8V16C10,17.11 10.89,18 12,18H21M12,16H22V8H12V16M16,13.5C15.17,13.5 14.5,12.83 14.5,12C14.5,11.17 15.17,10.5 16,10.5C16.83,10.5 17.5,11.17 17.5,12C17.5,12.83 16.83,13.5 16,13.5Z")

private fun mdiIcon(vararg pathData: String): ImageVector {
    val b = ImageVector.Builder(
        name = "mdi", defaultWidth = 24.dp, defaultHeight = 24.dp,
        viewportWidth = 24f, viewportHeight = 24f,
    )
    // Paths are added in the order given, so later ones draw over earlier ones. With no strings,
    // the built vector is empty.
    for (d in pathData) {
        b.addPath(pathData = PathParser().parsePathString(d).toNodes(), fill = SolidColor(Color.Black))
    }
    return b.build()
}
