package com.rensavan.design.component

/**
 * The four design-system button variants.
 */
enum class SbButtonVariant { Primary, Secondary, Ghost, Danger }
