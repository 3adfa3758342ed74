/*
 * Declares three private pill styles, visible only inside this file.
 */
package com.rensavan.feature.invite

private enum class PillStyle { PRIMARY, OUTLINE, APRICOT }
