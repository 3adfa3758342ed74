/*
 * Holds this module's five font resources. Each font is built by its init function only on first
 * access and then reused.
 */
package com.rensavan.feature.shared.resources

import org.jetbrains.compose.resources.FontResource

internal object CommonMainFont0 {
  public val bebas_neue: FontResource by lazy { init_bebas_neue() }

  public val jetbrains_mono: FontResource by lazy { init_jetbrains_mono() }

  public val puhuiti_bold: FontResource by lazy { init_puhuiti_bold() }

  public val puhuiti_heavy: FontResource by lazy { init_puhuiti_heavy() }

  public val puhuiti_regular: FontResource by lazy { init_puhuiti_regular() }
}
