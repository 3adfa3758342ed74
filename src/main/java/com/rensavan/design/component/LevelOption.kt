package com.rensavan.design.component

/**
 * Title and description of one level choice, visible only in this file.
 */
private data class LevelOption(val title: String, val description: String)
