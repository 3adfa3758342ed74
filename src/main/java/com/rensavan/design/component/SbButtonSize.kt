/*
 * Three button sizes, each choosing padding and a label text style.
 */
package com.rensavan.design.component

enum class SbButtonSize { Sm, Md, Lg }
