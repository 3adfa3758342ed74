/*
 * Defines the logo drawable. Its init function builds the resource descriptor, the Res.drawable
 * accessor returns the cached lazy value, and the collector registers it under the key logo.
 */
package com.rensavan.feature.shared.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.InternalResourceApi

@InternalResourceApi
internal fun _collectCommonMainDrawable0Resources(map: MutableMap<String, DrawableResource>) {
  map.put("logo", CommonMainDrawable0.logo)
}

internal val Res.drawable.logo: DrawableResource
  get() = CommonMainDrawable0.logo

@OptIn(InternalResourceApi::class)
internal fun init_logo(): DrawableResource =
    org.jetbrains.compose.resources.DrawableResource(
  "drawable:logo",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "composeResources/com.rensavan.feature.shared.resources/drawable/logo.png", -1, -1),
    )
)
