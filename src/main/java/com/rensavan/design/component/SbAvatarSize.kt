package com.rensavan.design.component

/**
 * Sm, Md and Lg map to 32, 44 and 64 dp diameters in SbAvatar.
 */
enum class SbAvatarSize { Sm, Md, Lg }
