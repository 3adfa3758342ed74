/*
 * Current wall-clock time in milliseconds since the Unix epoch, from System.currentTimeMillis.
 */
package com.rensavan.core.platform

fun epochMillis(): Long = System.currentTimeMillis()
