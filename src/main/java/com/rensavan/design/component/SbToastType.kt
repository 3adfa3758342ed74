/*
 * Toast severities that select SbToast's background color.
 */
package com.rensavan.design.component

enum class SbToastType { Info, Success, Warning, Error }
