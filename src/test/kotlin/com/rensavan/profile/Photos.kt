/*
 * Fakes the device's photo picker for Robolectric tests. answerPickerWithPhoto paints a 300×200
 * solid bitmap, compresses it to PNG bytes and writes them to a temp file named from a fresh
 * content URI. It registers Gallery under the "media" authority and also registers the bytes as
 * the resolver's stream for that URI. It then hands RESULT_OK with that URI to the picker the
 * activity last started for a result. Gallery only opens files read-only, and its other operations
 * return null or 0.
 */
package com.rensavan.profile

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.ParcelFileDescriptor
import com.rensavan.AppCompose
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File

/** The device's photo picker: each photo it hands out is a PNG file it names by its id. */
class Gallery : ContentProvider() {
    override fun onCreate() = true
    override fun getType(uri: Uri) = "image/png"
    /**
     * Read-only whatever mode is asked; a URI with no written file fails inside
     * ParcelFileDescriptor.open.
     */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY)
    override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?) = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0

    companion object {
        fun file(uri: Uri) = File(System.getProperty("java.io.tmpdir"), "gallery-${uri.lastPathSegment}.png")
    }
}

/** The gallery answers the image picker the screen just opened with a 300×200 photo (needs native graphics). */
fun AppCompose.answerPickerWithPhoto() {
    val photo = ByteArrayOutputStream().also {
        Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(30, 140, 90)) }
            .compress(Bitmap.CompressFormat.PNG, 100, it)
    }.toByteArray()
    // The nanoTime id gives each call its own URI and temp file.
    val uri = Uri.parse("content://media/picker/${System.nanoTime()}")
    Gallery.file(uri).apply { writeBytes(photo); deleteOnExit() }
    Robolectric.setupContentProvider(Gallery::class.java, "media")
    shadowOf(activity.contentResolver).registerInputStream(uri, ByteArrayInputStream(photo))
    runOnUiThread {
        val shadow = shadowOf(activity)
        // The screen must have launched the picker for a result before this runs; the result goes
        // back under that launch's own intent.
        shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(uri))
    }
}
