/*
 * Builds name-to-resource maps for each Compose resource kind and exposes them as extension
 * properties on Res. A lazy delegate fills each map once, on first read. The drawable and font
 * maps are filled by collector functions. The string, string-array and plural maps stay empty.
 */
package com.rensavan.feature.shared.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.PluralStringResource
import org.jetbrains.compose.resources.StringArrayResource
import org.jetbrains.compose.resources.StringResource

@OptIn(InternalResourceApi::class)
private val allDrawableResourcesDelegate: Lazy<Map<String, DrawableResource>> = lazy {
    val destination = mutableMapOf<String, DrawableResource>()
    // The collector puts entries keyed by name, such as logo. Reading this map also triggers each
    // drawable's own lazy init.
    _collectCommonMainDrawable0Resources(destination)
    destination
}

/**
 * No collector is called, so this map is always empty; the string-array and plural maps below are
 * the same.
 */
private val allStringResourcesDelegate: Lazy<Map<String, StringResource>> = lazy {
    val destination = mutableMapOf<String, StringResource>()
    destination
}

private val allStringArrayResourcesDelegate: Lazy<Map<String, StringArrayResource>> =
    lazy {
        val destination = mutableMapOf<String, StringArrayResource>()
        destination
    }

private val allPluralStringResourcesDelegate: Lazy<Map<String, PluralStringResource>> =
    lazy {
        val destination = mutableMapOf<String, PluralStringResource>()
        destination
    }

@OptIn(InternalResourceApi::class)
private val allFontResourcesDelegate: Lazy<Map<String, FontResource>> = lazy {
    val destination = mutableMapOf<String, FontResource>()
    // Adds all five font entries, initialising each font's lazy value on the first read of this
    // map.
    _collectCommonMainFont0Resources(destination)
    destination
}

/**
 * These properties share the lazies above, so every read returns the same map.
 */
public val Res.allDrawableResources: Map<String, DrawableResource> by
    allDrawableResourcesDelegate

public val Res.allStringResources: Map<String, StringResource> by
    allStringResourcesDelegate

public val Res.allStringArrayResources: Map<String, StringArrayResource> by
    allStringArrayResourcesDelegate

public val Res.allPluralStringResources: Map<String, PluralStringResource> by
    allPluralStringResourcesDelegate

public val Res.allFontResources: Map<String, FontResource> by allFontResourcesDelegate
