/*
 * Holds the logo drawable, created once on first access.
 */
package com.rensavan.feature.shared.resources

import org.jetbrains.compose.resources.DrawableResource

internal object CommonMainDrawable0 {
  public val logo: DrawableResource by lazy { init_logo() }
}
