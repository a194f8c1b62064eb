/*
 * Saves a bitmap as a file in a named subfolder of the shared Pictures directory, only while
 * external storage reports mounted. The extension builds the folder path, compresses the bitmap
 * into the file and returns the file. It returns null when storage is unavailable or compression
 * reports failure.
 */
package app.image

import android.graphics.Bitmap
import android.graphics.Bitmap.CompressFormat
import android.os.Environment.DIRECTORY_PICTURES
import android.os.Environment.MEDIA_MOUNTED
import android.os.Environment.getExternalStoragePublicDirectory
import android.os.Environment.getExternalStorageState
import app.tracking.Logger
import java.io.File
import java.io.FileOutputStream

/**
 *  Get the folder where we store our photos
 */
private fun getPicturesFolder(folderName: String): File {
    val mediaStorageDir = File(getExternalStoragePublicDirectory(DIRECTORY_PICTURES), folderName)
    // mkdirs returns false when the folder already exists as well as when it fails; either way the
    // folder is returned.
    if (!mediaStorageDir.mkdirs()) {
        Logger.error("Storage", "Directory not created")
    }
    return mediaStorageDir
}

/**
 * Save the bitmap to the disk
 */
private fun writeBitmap(file: File, bitmap: Bitmap, format: CompressFormat) = FileOutputStream(file).use {
    // Quality is 100; lossless formats such as PNG ignore it.
    val success = bitmap.compress(format, 100, it)
    Logger.debug("Storage", "Saving successful? = $success")
    if (success) {
        file
    } else
        null
}

/**
 * Save the bitmap as image file
 */
fun Bitmap.saveBitmap(folderName: String, fileName: String, format: CompressFormat): File? {
    return if (isExternalStorageMounted()) {
        writeBitmap(File(getPicturesFolder(folderName), fileName), this, format)
    } else {
        null
    }
}

/**
 * Are we allowed to write
 */
private fun isExternalStorageMounted() = MEDIA_MOUNTED == getExternalStorageState()
