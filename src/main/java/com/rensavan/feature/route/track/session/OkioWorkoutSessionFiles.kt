/*
 * Implements WorkoutSessionFiles on an Okio FileSystem, resolving every name inside dir; write and
 * append create dir first, and read returns null for a missing file.
 */
package com.rensavan.feature.route.track.session

import okio.FileSystem
import okio.Path
import okio.buffer

/** Файловый слой сессии поверх Okio: все файлы лежат в каталоге [dir]. */
internal class OkioWorkoutSessionFiles(
    private val fs: FileSystem,
    private val dir: Path,
) : WorkoutSessionFiles {

    private fun path(name: String): Path = dir / name

    override fun read(name: String): String? {
        val p = path(name)
        return if (fs.exists(p)) fs.read(p) { readUtf8() } else null
    }

    override fun writeAtomic(name: String, text: String) {
        fs.createDirectories(dir)
        // The text goes to name.tmp in the same directory and is then moved over the target, so
        // the target is replaced whole and never left half-written.
        val tmp = path("$name.tmp")
        fs.write(tmp) { writeUtf8(text) }
        fs.atomicMove(tmp, path(name))
    }

    override fun append(name: String, text: String) {
        fs.createDirectories(dir)
        fs.appendingSink(path(name)).buffer().use { it.writeUtf8(text) }
    }

    override fun delete(name: String) {
        fs.delete(path(name), mustExist = false)
    }
}
