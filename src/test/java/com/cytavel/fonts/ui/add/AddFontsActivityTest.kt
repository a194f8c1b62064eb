/*
 * Drives the font download screen under Robolectric against a local HTTP server. It checks the web
 * view's page load carrying the app version, and the error layout shown without a network.
 * Downloads start through the page's "Android" script bridge, and awaitDownload waits until the
 * progress view hides. A zip must leave only its .ttf files, lifted out of their folder, in Fonts,
 * with TempFonts emptied, and a single .ttf keeps the given name. Those fonts then load next to
 * the bundled one and draw with their own typeface. A bad file name or a 404 must show the error
 * message and leave Fonts empty.
 */
package com.cytavel.fonts.ui.add

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.cytavel.data.files.Bounds
import com.cytavel.data.text.FontManager
import com.cytavel.data.text.TextNode
import com.cytavel.uiassets.customviews.WebViewLayout
import com.sun.net.httpserver.HttpServer
import com.telvelio.postwrap.R
import font.download.FontDownloader
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AddFontsActivityTest {

    /** Font files from Robolectric's native runtime jar (on the test classpath on every platform). */
    private fun fontBytes(name: String) = javaClass.classLoader!!.getResourceAsStream("fonts/$name")!!.use { it.readBytes() }
    private val app = RuntimeEnvironment.getApplication()
    private val fontsDir = File(app.filesDir, "Fonts")
    private val tempDir = File(app.filesDir, "TempFonts")
    private lateinit var server: HttpServer
    private lateinit var base: String
    /**
     * Paths the server was asked for, appended on the server's thread. Tests use it to show
     * whether a request went out at all.
     */
    private val requests = mutableListOf<String>()

    /** Serves a zip of two fonts inside a folder (and a text file) and a single .ttf; others 404. */
    @Before
    fun startServer() {
        // The zip holds a folder entry "Family/" with two fonts and a plain-text README.txt inside
        // it.
        val zip = ByteArrayOutputStream().also { bytes ->
            ZipOutputStream(bytes).use { out ->
                out.putNextEntry(ZipEntry("Family/"))
                for (name in listOf("Arvo-Regular.ttf", "DroidSansMono.ttf", "README.txt")) {
                    out.putNextEntry(ZipEntry("Family/$name"))
                    out.write(if (name.endsWith(".ttf")) fontBytes(name) else "read me".toByteArray())
                }
            }
        }.toByteArray()
        val files = mapOf("/family.zip" to zip, "/single.ttf" to fontBytes("DroidSans-Bold.ttf"))
        // Port 0 lets the system pick a free loopback port, and base is built from the bound
        // address afterwards.
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/") { exchange ->
            requests += exchange.requestURI.path
            val body = files[exchange.requestURI.path]
            // A length of -1 sends the 404 with no body, while a 200 carries the exact byte count.
            exchange.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
            body?.let { exchange.responseBody.write(it) }
            exchange.close()
        }
        server.start()
        base = "http://${server.address.address.hostAddress}:${server.address.port}"
    }

    @After
    fun stopServer() = server.stop(0)

    /**
     * setup() takes the activity through create, start and resume.
     */
    private fun open() = Robolectric.buildActivity(AddFontsActivity::class.java).setup().get()

    private fun webView(activity: Activity) = activity.findViewById<WebView>(R.id.webView)

    /** Calls `Android.download(urls, title, fileName)` as the page script does. */
    private fun download(activity: Activity, url: String, title: String, fileName: String) {
        val bridge = shadowOf(webView(activity)).getJavascriptInterface("Android")
        // getMethod finds download by its parameter types (String array, String, String). The call
        // runs directly on the test thread.
        bridge.javaClass.getMethod("download", Array<String>::class.java, String::class.java, String::class.java)
            .apply { isAccessible = true }
            .invoke(bridge, arrayOf(url), title, fileName)
    }

    /** Runs the main looper until the download progress is hidden again. */
    private fun awaitDownload(activity: Activity) {
        val progress = activity.findViewById<View>(R.id.downloadProgress)
        // Sleeps 20 ms per round and idles the main looper so posted progress updates run, for at
        // most 20 s. The assert after the loop fails the test if the progress is still showing.
        val end = System.currentTimeMillis() + 20_000
        do {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        } while (progress.visibility == View.VISIBLE && System.currentTimeMillis() < end)
        assertEquals(View.GONE, progress.visibility)
    }

    /**
     * Gathers the text of every shown TextView in the window, so tests can look for the complete
     * and error messages.
     */
    private fun shownTexts(activity: Activity): List<String> {
        val texts = mutableListOf<String>()
        fun walk(view: View) {
            if (view is TextView && view.isShown) texts += view.text.toString()
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(activity.window.decorView)
        return texts
    }

    @Test
    fun asksTheWebViewForTheFontsPageWithTheAppVersion() {
        val activity = open()
        assertEquals(
            "https://fonts-host.example/fonts?versionCode=1&versionName=1.0",
            shadowOf(webView(activity)).lastLoadedUrl
        )
        assertEquals(View.GONE, activity.findViewById<View>(R.id.errorLayout).visibility)
        // Pull-to-refresh reloads through the screen's fragment.
        assertTrue(activity.findViewById<WebViewLayout>(R.id.webViewLayout).swipeRefreshListener is AddFontsFragment)
    }

    @Test
    fun withNoNetworkTheErrorLayoutShows() {
        // With no active network the page is never loaded, and the error layout shows instead.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val activity = open()
        assertNull(shadowOf(webView(activity)).lastLoadedUrl)
        assertTrue(activity.findViewById<View>(R.id.errorLayout).isShown)
    }

    @Test
    fun downloadedFontsLandInTheFontsFolderAndLoadWithTheBundledOnes() {
        val activity = open()
        download(activity, "$base/family.zip", "Family", "family.zip")
        awaitDownload(activity)
        assertTrue(shownTexts(activity).contains(activity.getString(R.string.download_complete)))
        download(activity, "$base/single.ttf", "Single", "Single.ttf")
        awaitDownload(activity)

        // Only the two .ttf files remain from the zip, without the Family folder, and README.txt
        // is dropped. The single font keeps the name passed as fileName.
        assertEquals(setOf("Arvo-Regular.ttf", "DroidSansMono.ttf", "Single.ttf"), fontsDir.list()!!.toSet())
        assertEquals(0, tempDir.list()!!.size)
        assertTrue(shownTexts(activity).contains(activity.getString(R.string.download_complete)))

        // loadFontFaces returns the bundled DejaVuSans.ttf together with the three downloaded
        // faces.
        val faces = FontDownloader(app, tempDir, fontsDir).loadFontFaces(app)
        assertEquals(
            listOf("Arvo-Regular.ttf", "DejaVuSans.ttf", "DroidSansMono.ttf", "Single.ttf"),
            faces.map { it.fileName }.sorted()
        )
        FontManager.addFonts(faces)
        // Font indices follow FontManager's order, so each file name is mapped to its index before
        // drawing.
        val names = FontManager.let { m -> (0 until m.getCount()).map { m.getFontFace(it).fileName } }
        // Draws "Poster" in a 400 x 200 box with the named font and counts pixels more than half
        // opaque. The check below needs over 10 % more ink, written as 11 / 10 in whole numbers.
        fun inkOfTextDrawnWith(fileName: String): Int {
            val node = TextNode(null, "Poster", true).apply {
                bounds = Bounds(RectF(0f, 0f, 400f, 200f))
                font = names.indexOf(fileName)
            }
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            val bitmap = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888)
            node.draw(Canvas(bitmap), paint)
            // Drawing puts the chosen face's typeface on the paint.
            assertSame(FontManager.getFontFace(names.indexOf(fileName)).typeface, paint.typeface)
            val pixels = IntArray(400 * 200).also { bitmap.getPixels(it, 0, 400, 0, 0, 400, 200) }
            return pixels.count { Color.alpha(it) > 128 }
        }
        // Single.ttf is Droid Sans Bold: the same word takes more ink than in the bundled regular DejaVu Sans.
        assertTrue(inkOfTextDrawnWith("Single.ttf") > inkOfTextDrawnWith("DejaVuSans.ttf") * 11 / 10)
    }

    @Test
    fun aPathAsFileNameOrAFailedReplyIsNotReportedComplete() {
        val activity = open()
        // A file name with a parent-folder part is refused before any request, so requests stays
        // empty. A single looper idle is enough for the error message to show.
        download(activity, "$base/single.ttf", "Escape", "../Single.ttf")
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(requests.isEmpty())
        assertTrue(shownTexts(activity).contains(activity.getString(R.string.download_error)))

        // The missing file is requested once and reported as an error rather than as complete, and
        // nothing is written to Fonts.
        download(activity, "$base/missing.ttf", "Missing", "Missing.ttf")
        awaitDownload(activity)
        assertEquals(listOf("/missing.ttf"), requests)
        assertFalse(shownTexts(activity).contains(activity.getString(R.string.download_complete)))
        assertTrue(shownTexts(activity).contains(activity.getString(R.string.download_error)))
        assertEquals(0, fontsDir.list()!!.size)
    }
}
