/*
 * Stores login-video files by name in one cache subdirectory, created at construction; each write
 * goes to a temporary ".part" file that is then renamed into place.
 */
package com.rensavan.feature.auth.loginvideo

import android.content.Context
import java.io.File

// Android：基于 Context，落地到 cacheDir/login-video/。
internal class AndroidLoginVideoFiles(context: Context) : LoginVideoFiles {
    private val dir: File = File(context.cacheDir, "login-video").apply { mkdirs() }

    override fun absolutePath(name: String): String = File(dir, name).absolutePath

    override fun exists(name: String): Boolean = File(dir, name).isFile

    /**
     * If writing the ".part" file throws, any existing file is untouched; a failed rename throws
     * IllegalStateException.
     */
    override fun write(name: String, bytes: ByteArray) {
        val tmp = File(dir, "$name.part")
        tmp.writeBytes(bytes)
        val dst = File(dir, name)
        if (dst.exists()) dst.delete()
        if (!tmp.renameTo(dst)) error("rename ${tmp.name} failed")
    }

    /**
     * Returns an empty list when the directory can't be listed, and includes leftover ".part"
     * files.
     */
    override fun list(): List<String> = dir.list()?.toList() ?: emptyList()

    override fun delete(name: String) {
        File(dir, name).delete()
    }
}
