package com.rensavan.feature.route.track.session

/**
 * Файловый слой хранения сессии: чтение, атомарная перезапись, дозапись и удаление файлов по имени.
 */
internal interface WorkoutSessionFiles {

    /** Содержимое файла или null, если его нет. */
    fun read(name: String): String?

    /** Атомарная замена: запись во временный файл и перенос поверх целевого. */
    fun writeAtomic(name: String, text: String)

    /** Дозапись в конец файла. */
    fun append(name: String, text: String)

    /** Удалить файл, если он есть. */
    fun delete(name: String)
}
