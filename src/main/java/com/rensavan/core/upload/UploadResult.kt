/*
 * Public outcome of an upload, pairing the stored object's URL with its key.
 */
package com.rensavan.core.upload

data class UploadResult(val url: String, val objectKey: String)
