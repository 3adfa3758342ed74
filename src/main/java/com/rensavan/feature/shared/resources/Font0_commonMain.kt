/*
 * Defines this module's five fonts. For each font, an init function builds a FontResource whose id
 * is the font: prefix plus the name, with one item pointing to a .ttf in the module's font folder.
 * A Res.font extension returns the cached value from CommonMainFont0, and the collector registers
 * all five under their names.
 */
package com.rensavan.feature.shared.resources

import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.InternalResourceApi

@InternalResourceApi
internal fun _collectCommonMainFont0Resources(map: MutableMap<String, FontResource>) {
  // Each key matches the id after the font: prefix; for example, bebas_neue maps to
  // font:bebas_neue. A repeated key would overwrite the earlier entry.
  map.put("bebas_neue", CommonMainFont0.bebas_neue)
  map.put("jetbrains_mono", CommonMainFont0.jetbrains_mono)
  map.put("puhuiti_bold", CommonMainFont0.puhuiti_bold)
  map.put("puhuiti_heavy", CommonMainFont0.puhuiti_heavy)
  map.put("puhuiti_regular", CommonMainFont0.puhuiti_regular)
}

/**
 * Reading through CommonMainFont0 rather than calling the init function keeps one shared instance
 * per font.
 */
internal val Res.font.bebas_neue: FontResource
  get() = CommonMainFont0.bebas_neue

@OptIn(InternalResourceApi::class)
internal fun init_bebas_neue(): FontResource =
    org.jetbrains.compose.resources.FontResource(
  "font:bebas_neue",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "composeResources/com.rensavan.feature.shared.resources/font/bebas_neue.ttf", -1, -1),
    )
)

internal val Res.font.jetbrains_mono: FontResource
  get() = CommonMainFont0.jetbrains_mono

@OptIn(InternalResourceApi::class)
internal fun init_jetbrains_mono(): FontResource =
    org.jetbrains.compose.resources.FontResource(
  "font:jetbrains_mono",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "composeResources/com.rensavan.feature.shared.resources/font/jetbrains_mono.ttf", -1, -1),
    )
)

internal val Res.font.puhuiti_bold: FontResource
  get() = CommonMainFont0.puhuiti_bold

@OptIn(InternalResourceApi::class)
internal fun init_puhuiti_bold(): FontResource =
    org.jetbrains.compose.resources.FontResource(
  "font:puhuiti_bold",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "composeResources/com.rensavan.feature.shared.resources/font/puhuiti_bold.ttf", -1, -1),
    )
)

internal val Res.font.puhuiti_heavy: FontResource
  get() = CommonMainFont0.puhuiti_heavy

@OptIn(InternalResourceApi::class)
internal fun init_puhuiti_heavy(): FontResource =
    org.jetbrains.compose.resources.FontResource(
  "font:puhuiti_heavy",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "composeResources/com.rensavan.feature.shared.resources/font/puhuiti_heavy.ttf", -1, -1),
    )
)

internal val Res.font.puhuiti_regular: FontResource
  get() = CommonMainFont0.puhuiti_regular

/**
 * The id, map key and file name all use puhuiti_regular, so renaming one means renaming all three.
 */
@OptIn(InternalResourceApi::class)
internal fun init_puhuiti_regular(): FontResource =
    org.jetbrains.compose.resources.FontResource(
  "font:puhuiti_regular",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "composeResources/com.rensavan.feature.shared.resources/font/puhuiti_regular.ttf", -1, -1),
    )
)
