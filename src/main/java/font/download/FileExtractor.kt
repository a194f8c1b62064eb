package font.download

import b9.b_2
import java.io.File
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipFile

/**
 * Writes the font files of a zip archive into [destinationDirectory];
 * any other file is copied there as it is.
 */
@Throws(IOException::class)
fun extractOrCopy(sourceFile: File, destinationDirectory: File) {
    if (sourceFile.name.endsWith(".zip")) {
        ZipFile(sourceFile).run {
            // Only non-directory .ttf and .otf entries are written, and each one is named by the
            // first segment of its entry path.
            entries().asSequence()
                .filter { !it.isDirectory }
                .filter { it.name.endsWith(".ttf") || it.name.endsWith(".otf") }
                .map { it.firstSegment() to getInputStream(it) }
                .forEach { b_2.i(it.second, File(destinationDirectory, it.first)) }
        }
    } else {
        // Any source that is not a .zip is passed whole to b_2.g together with the destination
        // directory.
        b_2.g(sourceFile, destinationDirectory)
    }
}

fun copyDirectory(sourceDirectory: File, destinationDirectory: File) {
    b_2.c(sourceDirectory, destinationDirectory)
}

private fun ZipEntry.firstSegment(): String {
    return name.split("/").first()
}
