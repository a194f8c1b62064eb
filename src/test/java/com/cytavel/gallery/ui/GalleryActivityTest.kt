/*
 * Saves three posters to the gallery and opens the gallery from the input screen to check the
 * thumbnail order. It then follows a tap through to the design screen and checks the reopened
 * poster. Finally it checks that a stop followed by a restart from saved state restores the poster
 * from the autosave. AsyncTask work runs inline during the test, and the override is cleared
 * afterwards.
 */
package com.cytavel.gallery.ui

import android.app.Activity
import android.graphics.Color
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.gallery.GalleryStore
import app.gallery.saveToGallery
import com.cytavel.data.data.RootNode
import com.cytavel.data.files.Poster
import com.cytavel.data.shape.RectangleNode
import com.cytavel.data.text.FontFace
import com.cytavel.data.text.FontManager
import com.cytavel.data.text.TextNode
import com.cytavel.postwrap.design.ui.DesignActivity
import com.cytavel.postwrap.design.ui.DesignFragment
import com.telvelio.postwrap.R
import com.telvelio.postwrap.awaitMain
import com.telvelio.postwrap.input.InputActivity
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowPausedAsyncTask

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GalleryActivityTest {

    @After
    fun reset() = ShadowPausedAsyncTask.reset()

    /**
     * Each poster is a full-size rectangle of one colour with a white word holding that colour's
     * number. A saved data file can therefore be told apart by searching its text for the number.
     */
    private fun poster(color: Int) = Poster(
        RootNode().apply {
            bounds.set(RectF(0f, 0f, 400f, 300f))
            this += RectangleNode(this).apply { bounds.set(RectF(0f, 0f, 400f, 300f)); property.color = color }
            // A white word in the top band, clear of the centre the thumbnails are read at.
            this += TextNode(this, "C$color", false).apply {
                bounds.set(RectF(20f, 10f, 380f, 80f)); layout = 0; font = 0; property.color = Color.WHITE
            }
        },
        Poster.Size(400, 300), Poster.Size(400, 300), Poster.Format.JPEG
    )

    /**
     * Reads a thumbnail's middle pixel, which lies below the word.
     */
    private fun ImageView.centre() = (drawable as BitmapDrawable).bitmap.run { getPixel(width / 2, height / 2) }

    @Test
    fun savedPostersShowAutosaveThenNewestAndATapReopensOneInTheDesignScreen() {
        // Runs each AsyncTask at once on the calling thread, so every save and thumbnail write
        // finishes before the next step.
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
        FontManager.addFonts(listOf(FontFace(Typeface.DEFAULT, "default"))) // as the design screen has them when it saves
        val context = RuntimeEnvironment.getApplication()
        val gallery = File(context.filesDir, "Gallery")
        // Red and blue are normal saves, and green is the autosave.
        listOf(Color.RED to false, Color.BLUE to false, Color.GREEN to true).forEachIndexed { i, (color, autosave) ->
            poster(color).saveToGallery(context, autosave)
            // Thumbnail times: the autosave is the oldest, the blue save the newest.
            val folder = gallery.listFiles()!!.single { File(it, "thumbnail.jpg").lastModified() > 10_000_000L }
            // The thumbnail just written still has a current time above 10 000 000 ms, while
            // earlier ones were already set back. The times 2, 3 and 1 million make blue the
            // newest save and the green autosave the oldest.
            File(folder, "thumbnail.jpg").setLastModified(listOf(2_000_000L, 3_000_000L, 1_000_000L)[i])
        }

        val input = Robolectric.buildActivity(InputActivity::class.java).setup().get()
        shadowOf(input).clickMenuItem(R.id.action_gallery)
        // The gallery is started for a result, and its intent builds the gallery activity.
        val request = shadowOf(input).nextStartedActivityForResult
        val activity = Robolectric.buildActivity(GalleryActivity::class.java, request.intent).setup().visible().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // Waits until all three thumbnails are laid out with a drawable.
        awaitMain { list.childCount == 3 && (0..2).all { (list.getChildAt(it) as ImageView).drawable != null } }
        val shown = (0..2).map { (list.findViewHolderForAdapterPosition(it)!!.itemView as ImageView).centre() }
        // JPEG thumbnails shift colours, so each centre pixel is matched to the nearest of red,
        // green and blue by the largest channel dot product. The autosave comes first, then the
        // saves from newest to oldest.
        assertEquals(listOf(Color.GREEN, Color.BLUE, Color.RED), shown.map { c ->
            listOf(Color.RED, Color.GREEN, Color.BLUE).maxByOrNull { Color.red(c) * Color.red(it) + Color.green(c) * Color.green(it) + Color.blue(c) * Color.blue(it) }
        })

        // Tapping the second thumbnail, the blue poster, finishes the gallery with the path of its
        // data file.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertTrue(activity.isFinishing)
        val result = shadowOf(activity).resultIntent
        val dataFile = result.getStringExtra("GALLERY_DATA_FILE_PATH")!!
        assertTrue(File(dataFile).readText().contains("${Color.BLUE}"))
        // Handing the result back to the input screen starts DesignActivity with that same path as
        // INPUT_POSTER_PATH.
        shadowOf(input).receiveResult(request.intent, shadowOf(activity).resultCode, result)
        awaitMain { shadowOf(input).peekNextStartedActivity() != null }
        val design = shadowOf(input).nextStartedActivity
        assertEquals(DesignActivity::class.java.name, design.component?.className)
        assertEquals(dataFile, design.getStringExtra("INPUT_POSTER_PATH"))

        // The design screen draws the blue poster with its white word.
        var controller = Robolectric.buildActivity(DesignActivity::class.java, design).setup().visible()
        fun editor() = (controller.get().supportFragmentManager.findFragmentById(R.id.design_fragment) as DesignFragment).viewModel
        // Only top-level texts are kept, because lines are TextNode children of a TextNode.
        fun texts() = editor().getCurrentNode().filterIsInstance<TextNode>().filter { it.parent !is TextNode }
        awaitMain { editor().getBitmap().value != null }
        assertEquals(listOf("C${Color.BLUE}" to Color.WHITE), texts().map { it.text to it.property.color })
        assertEquals(Poster.Size(400, 300), editor().getPosterSize().value)
        // Row height * 45 / 300 is poster y 45, in the middle of the word's band from 10 to 80.
        val drawn = editor().getBitmap().value!!
        assertEquals(Color.BLUE, drawn.getPixel(drawn.width / 2, drawn.height / 2))
        // White ink across the word's band (edge pixels blend into the blue, so not exactly white).
        assertTrue((0 until drawn.width).any { Color.red(drawn.getPixel(it, drawn.height * 45 / 300)) > 200 })

        // Stopped (the autosave is written) and restored from its saved state: the poster comes from
        // the autosave, which holds the edit made before the stop and not the draft's colours.
        texts().single().property.color = Color.YELLOW
        val state = Bundle()
        // Pausing and stopping write the autosave, which must then hold the yellow colour.
        controller.pause().stop().saveInstanceState(state).destroy()
        assertTrue(GalleryStore(context).getAutosaveFile().readText().contains("${Color.YELLOW}"))
        // The restored text is yellow, so the restart read the autosave rather than the data file
        // named by the intent.
        controller = Robolectric.buildActivity(DesignActivity::class.java, design).setup(state)
        awaitMain { editor().getBitmap().value != null }
        assertEquals(listOf("C${Color.BLUE}" to Color.YELLOW), texts().map { it.text to it.property.color })
    }
}
