package com.rensavan.feature.shared.resources

import java.net.URISyntaxException
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.MissingResourceException
import org.jetbrains.compose.resources.getResourceUri
import org.jetbrains.compose.resources.readResourceBytes

/**
 * Entry point for this module's resources under `composeResources/com.rensavan.feature.shared.resources/`.
 */
public object Res {

  /**
   * reads the raw content of the resource file from the module's resources directory
   *
   * @param path the path to the resource file relative to the module's resources directory. For example, `files/a.txt`
   * @return a raw content of the resource file
   */
  @OptIn(InternalResourceApi::class)
  public suspend fun readBytes(path: String): ByteArray = readResourceBytes("composeResources/com.rensavan.feature.shared.resources/$path")

  /**
   * returns the URI string of the resource file at [path], relative to the module's resources directory
   */
  @OptIn(InternalResourceApi::class)
  @Throws(URISyntaxException::class, MissingResourceException::class)
  public fun getUri(path: String): String = getResourceUri("composeResources/com.rensavan.feature.shared.resources/$path")

  /**
   * These empty holders are receivers for extension properties such as Res.drawable.logo and
   * Res.font.bebas_neue.
   */
  public object string {

  }

  public object plurals {

  }

  public object array {

  }

  /**
   * Drawable accessors attach here as extensions defined in the drawable file.
   */
  public object drawable {

  }

  /**
   * Font accessors attach here as extensions defined in the font file.
   */
  public object font {

  }
}
