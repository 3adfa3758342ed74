package com.rensavan.feature.auth.loginvideo

/** Abstracts file storage for the cached video. */
interface LoginVideoFiles {
    fun absolutePath(name: String): String
    fun exists(name: String): Boolean
    fun write(name: String, bytes: ByteArray)
    fun delete(name: String)
    /**
     * Returns the stored file names that the other methods accept.
     */
    fun list(): List<String>
}
