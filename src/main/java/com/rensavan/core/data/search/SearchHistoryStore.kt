package com.rensavan.core.data.search

const val SEARCH_HISTORY_MAX = 10

interface SearchHistoryStore {
    suspend fun list(): List<String>

    suspend fun add(word: String)

    suspend fun remove(word: String)

    suspend fun clear()
}

// Puts the normalized word first, drops its older duplicate and caps the list at SEARCH_HISTORY_MAX.
internal fun mergeHistory(
    current: List<String>,
    word: String,
): List<String> {
    // Line breaks become single spaces because the store separates entries with newlines; "a\r\nb"
    // becomes "a b".
    val trimmed = word.trim().replace(Regex("[\\r\\n]+"), " ").trim()
    if (trimmed.isEmpty()) return current
    // With ten entries, a new word drops the oldest.
    return (listOf(trimmed) + current.filter { it != trimmed }).take(SEARCH_HISTORY_MAX)
}
