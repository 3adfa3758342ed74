package com.rensavan.design.component

/**
 * Sm, Md, Lg and Xl map to 32, 44, 64 and 88 dp diameters in SbAvatar.
 */
enum class SbAvatarSize { Sm, Md, Lg, Xl }
