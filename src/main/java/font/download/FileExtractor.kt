package font.download

import org.apache.commons.io.FileUtils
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
        ZipFile(sourceFile).use { zip ->
            // Only non-directory .ttf and .otf entries are written, and each one is named by the
            // last segment of its entry path.
            zip.entries().asSequence()
                .filter { !it.isDirectory }
                .filter { it.name.endsWith(".ttf") || it.name.endsWith(".otf") }
                .map { it.lastSegment() to zip.getInputStream(it) }
                .forEach { FileUtils.copyInputStreamToFile(it.second, File(destinationDirectory, it.first)) }
        }
    } else {
        // Any source that is not a .zip is copied whole into the destination directory.
        FileUtils.copyFileToDirectory(sourceFile, destinationDirectory)
    }
}

fun copyDirectory(sourceDirectory: File, destinationDirectory: File) {
    FileUtils.copyDirectory(sourceDirectory, destinationDirectory)
}

private fun ZipEntry.lastSegment(): String {
    return name.split("/").last()
}
