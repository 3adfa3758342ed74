package com.rensavan.feature.activity.compose

/** Texto segmentado da barra de bloqueio: cabeça, segmento em negrito e cauda. */
data class LockBarText(val head: String, val bold: String, val tail: String)
