/*
 * Downloads fonts over HTTP into a temporary file, then extracts or copies them into the font
 * directory and deletes the temporary file. loadFontFaces then builds typefaces from the bundled
 * assets plus that directory. buildFontsUrl appends the installed app version to a fixed base
 * address.
 */
package font.download

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Typeface
import com.cytavel.data.text.FontFace
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import app.tracking.Logger
import org.apache.commons.io.FileUtils

class FontDownloader(
    private val context: Context,
    private val tempDir: File,
    private val fontDirectory: File
) {


    private fun listFontFiles(): List<File> {
        // Keeps only .ttf and .otf names; a missing or unreadable directory makes listFiles return
        // null, which becomes an empty list.
        return fontDirectory.listFiles()?.filter { f -> f.name.endsWith(".ttf") || f.name.endsWith(".otf") }
            .orEmpty()
    }

    fun downloadFonts(urlList: List<String>, fileName: String) {
        // URLs are fetched in order and all use the same temporary file name; an IOException from
        // one stops the ones after it.
        urlList.forEach {
            downloadFile(tempDir, it, fileName)
        }
    }

    private fun downloadFile(tempDir: File, url: String, fileName: String) {
        val conn: HttpURLConnection = URL(url).openConnection() as HttpURLConnection
        val responseCode: Int = conn.responseCode
        Logger.debugWithClassName(this, "Response code = $responseCode")
        // Any status other than 200 is an error, so the caller can tell a failed URL from a
        // successful one.
        if (responseCode != HttpURLConnection.HTTP_OK) throw IOException("Response code $responseCode for $url")
        if (responseCode == HttpURLConnection.HTTP_OK) {
            Logger.debugWithClassName(this, "Content Type = ${conn.contentType}")
            val inputStream: InputStream = conn.inputStream
            val zipFile = File(tempDir, fileName)
            FileUtils.copyInputStreamToFile(inputStream, zipFile)
            if (zipFile.exists()) {
                Logger.debugWithClassName(this, "File Path = ${zipFile.absolutePath}")
                extractOrCopy(zipFile, fontDirectory)
                zipFile.delete()
            }
        }
    }

    fun buildFontsUrl(): String {
        val baseUrl = "https://fonts-host.example/fonts"
        return try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            // For example, versionCode 12 and versionName 1.4 give the base address followed by
            // ?versionCode=12&versionName=1.4.
            val versionCode = packageInfo.versionCode
            val versionName = packageInfo.versionName
            "$baseUrl?versionCode=$versionCode&versionName=$versionName"
        } catch (e: PackageManager.NameNotFoundException) {
            Logger.logExceptionDefaultTag(e)
            baseUrl
        }
    }

    fun loadFontFaces(context: Context): List<FontFace> {
        val items = mutableListOf<FontFace>()
        try {
            // Bundled fonts under assets/fonts come first; an IOException while listing or loading
            // them is logged, and the faces added so far are kept.
            val fonts: Array<String>? = context.assets.list("fonts")
            if (fonts != null) {
                for (filename in fonts) {
                    val tf = Typeface.createFromAsset(context.assets, "fonts/$filename")
                    items.add(FontFace(tf, filename))
                }
            }
        } catch (ioe: IOException) {
            Logger.logExceptionDefaultTag(ioe)
        }
        val fontFiles = listFontFiles()
        // At most MAX_FONTS downloaded files are loaded; with 250 files only indices 0 to 199 are
        // read, and fewer files end the loop early.
        for (i in 0 until MAX_FONTS) {
            if (i >= fontFiles.size) {
                break
            }
            val file = fontFiles[i]
            try {
                val tf = Typeface.createFromFile(file)
                items.add(FontFace(tf, file.name))
            } catch (e: Exception) {
                Logger.logException("Fonts", "Font file: ${file.absolutePath}", e)
            }
        }
        return items
    }

    companion object {

        const val MAX_FONTS = 200
    }
}
