/*
 * Robolectric tests that open DesignActivity with two text lines and a 600 by 800 size, wait for
 * the editor's preview, then press Save or Share in the options menu. They check the PNG in the
 * public Pictures folder against the preview. They also check the gallery entry, the chooser and
 * its FileProvider stream, the toast shown when no app takes images, and the rate dialog after
 * enough exports.
 */
package app.poster.export

import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import app.editor.PosterEditor
import com.cytavel.data.files.Poster
import com.cytavel.postwrap.design.ui.DesignActivity
import com.cytavel.postwrap.design.ui.DesignFragment
import com.telvelio.postwrap.R
import com.telvelio.postwrap.awaitMain
import com.telvelio.postwrap.application.PWApplication
import com.telvelio.postwrap.input.InputActivity
import java.io.File
import kotlin.math.abs
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast

/**
 * Save and Share from the design screen's menu, started as the input screen starts it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ExportTest {

    private val app get() = RuntimeEnvironment.getApplication() as PWApplication
    private lateinit var controller: ActivityController<DesignActivity>
    private val activity get() = controller.get()
    /**
     * Looked up on each read, so it always refers to the current activity's design fragment.
     */
    private val vm: PosterEditor
        get() = (activity.supportFragmentManager.findFragmentById(R.id.design_fragment) as DesignFragment).viewModel
    private val folder get() = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Postwrap")
    private val gallery get() = File(app.filesDir, "Gallery")

    /** A mounted card whose public folders lie inside it, as on a device (Robolectric keeps them apart). */
    @Before
    fun mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath())
    }

    private fun open() {
        val intent = Intent(app, DesignActivity::class.java).putExtras(
            bundleOf("INPUT_TEXT_LIST" to arrayListOf("Grand opening", "Saturday"), "INPUT_POSTER_SIZE" to Poster.Size(600, 800))
        )
        controller = Robolectric.buildActivity(DesignActivity::class.java, intent).setup().visible()
        // Waits for the editor's first preview bitmap, then idles the main looper ten times with
        // 10 ms pauses so that posted work can finish.
        awaitMain { vm.getBitmap().value != null }
        repeat(10) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
    }

    private fun clickMenu(id: Int) {
        // Rebuilding the menu first makes the visibility check see the current state.
        activity.invalidateOptionsMenu()
        assertTrue(shadowOf(activity).optionsMenu.findItem(id).isVisible)
        shadowOf(activity).clickMenuItem(id)
    }

    /**
     * Only PNGs count; orEmpty covers listFiles returning null while the folder is missing.
     */
    private fun savedFiles() = folder.listFiles().orEmpty().filter { it.name.endsWith(".png") }

    /**
     * AUTOSAVE is left out, so only entries from explicit saves count.
     */
    private fun galleryEntries() = gallery.listFiles().orEmpty().filter { it.name != "AUTOSAVE" }

    /**
     * The poster on screen, scaled up to the PNG's size, matches it within rounding. Texts are laid
     * out again at full size in whole text sizes, so glyph edges may shift a pixel or two: the
     * colours are compared per 8-pixel square.
     */
    private fun assertPosterPixels(png: Bitmap) {
        val screen = vm.getBitmap().value!!.copy(Bitmap.Config.ARGB_8888, false)
        // The PNG is scaled down, with filtering, to the preview's size so that pixels pair one to
        // one.
        val small = Bitmap.createScaledBitmap(png, screen.width, screen.height, true)
        // The count of 8-pixel columns, rounded up: a width of 300 gives 38.
        val columns = (screen.width + 7) / 8
        val squares = LongArray(columns * ((screen.height + 7) / 8) * 4)
        for (y in 0 until screen.height) for (x in 0 until screen.width) {
            val a = screen.getPixel(x, y)
            val b = small.getPixel(x, y)
            // Each square has four slots; with 38 columns, pixel (17,9) lands in square 1*38+2=40,
            // which starts at slot 160.
            val square = ((y / 8) * columns + x / 8) * 4
            // Signed sums let differences of opposite sign cancel within a square, so a glyph edge
            // shifted by a pixel costs little.
            squares[square] += Color.red(a) - Color.red(b)
            squares[square + 1] += Color.green(a) - Color.green(b)
            squares[square + 2] += Color.blue(a) - Color.blue(b)
            squares[square + 3] += Color.alpha(a) - Color.alpha(b)
        }
        val diff = squares.sumOf { abs(it) }
        // The total absolute difference over all squares, divided by the pixel count in whole
        // numbers, must stay under 12.
        assertTrue("mean difference ${diff / (screen.width * screen.height)}", diff / (screen.width * screen.height) < 12)
        // The pixel two in from the bottom-right corner must not be 0, that is, not fully
        // transparent black.
        assertTrue(png.getPixel(png.width - 2, png.height - 2) != 0)
    }

    @Test
    fun saveWritesThePosterAtFullSizeAddsItToTheGalleryAndTellsTheUser() {
        open()
        clickMenu(R.id.menu_save)
        // The test waits until both the PNG and a gallery thumbnail exist.
        awaitMain { savedFiles().isNotEmpty() && galleryEntries().any { File(it, "thumbnail.jpg").exists() } }
        // SDK 35 writes Pictures/ without the storage permission, so none is asked for.
        assertNull(shadowOf(activity).lastRequestedPermission)
        val png = BitmapFactory.decodeFile(savedFiles().single().path)
        // The PNG is written at the full requested 600 by 800, not at the preview's size.
        assertEquals(600 to 800, png.width to png.height)
        assertPosterPixels(png)
        val entry = galleryEntries().single()
        // The saved data holds the first input line.
        assertTrue(File(entry, "dataFile.json").readText().contains("Grand opening"))
        awaitMain { ShadowToast.showedToast(app.getString(R.string.no_result)) }
        // Once the toast shows, the progress bar is hidden again.
        assertFalse(activity.findViewById<View>(R.id.progress_bar).isShown)
    }

    @Test
    fun shareOffersTheSavedPngThroughTheFileProviderOrSaysNoAppTakesIt() {
        open()
        clickMenu(R.id.menu_share)
        var chooser: Intent? = null
        // Keeps the first started activity, which must be the chooser.
        awaitMain { shadowOf(activity).nextStartedActivity?.also { chooser = it } != null }
        assertEquals(Intent.ACTION_CHOOSER, chooser!!.action)
        // The chooser wraps a SEND intent whose stream is a content URI from the file provider.
        val send = chooser!!.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("content://com.telvelio.postwrap.fileprovider", "${uri.scheme}://${uri.authority}")
        // Reading the URI through the resolver must give the saved PNG byte for byte.
        val bytes = app.contentResolver.openInputStream(uri)!!.use { it.readBytes() }
        val file = savedFiles().single()
        assertArrayEquals(file.readBytes(), bytes)
        val png = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        assertEquals(600 to 800, png.width to png.height)
        assertPosterPixels(png)

        // The app's own input screen is the only one taking images here: without it, no app does.
        shadowOf(app.packageManager).clearIntentFilterForActivity(ComponentName(app, InputActivity::class.java))
        // With no matching activity, Share shows the share_no_app toast and starts nothing.
        clickMenu(R.id.menu_share)
        awaitMain { ShadowToast.showedToast(app.getString(R.string.share_no_app)) }
        assertNull(shadowOf(activity).nextStartedActivity)
        // The PNG is still written on the second share, which leaves two files.
        assertEquals(2, savedFiles().size)
    }

    @Test
    fun enoughExportsAfterADayBringTheRateDialog() {
        // Ten exports, with an install time two days back (2 * 86,400,000 ms).
        app.appPreferences().edit().putInt("SAVE_SHARE_COUNT", 10)
            .putLong("TIME_OF_INSTALL", System.currentTimeMillis() - 2 * 86400000L).apply()
        open()
        clickMenu(R.id.menu_save)
        awaitMain { ShadowDialog.getLatestDialog()?.isShowing == true }
        // The dialog shows instead of the save toast.
        assertFalse(ShadowToast.showedToast(app.getString(R.string.no_result)))
        // The count is reset to 0 when the dialog shows.
        assertEquals(0, app.appPreferences().getInt("SAVE_SHARE_COUNT", -1))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The positive button opens the rate URL and marks the app as rated.
        assertEquals(Uri.parse(app.getString(R.string.rate_app_url)), shadowOf(activity).nextStartedActivity.data)
        assertTrue(app.appPreferences().getBoolean("APP_RATED", false))
    }
}
