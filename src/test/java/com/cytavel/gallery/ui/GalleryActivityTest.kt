package com.cytavel.gallery.ui

import android.app.Activity
import android.graphics.Color
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.gallery.saveToGallery
import com.cytavel.data.data.RootNode
import com.cytavel.data.files.Poster
import com.cytavel.data.shape.RectangleNode
import com.cytavel.postwrap.design.ui.DesignActivity
import com.telvelio.postwrap.R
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

    private fun poster(color: Int) = Poster(
        RootNode().apply {
            bounds.set(RectF(0f, 0f, 400f, 300f))
            this += RectangleNode(this).apply { bounds.set(RectF(0f, 0f, 400f, 300f)); property.color = color }
        },
        Poster.Size(400, 300), Poster.Size(400, 300), Poster.Format.JPEG
    )

    /** Runs the main looper until [done] holds (the drafts and thumbnails load on other threads). */
    private fun await(done: () -> Boolean) {
        repeat(250) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    private fun ImageView.centre() = (drawable as BitmapDrawable).bitmap.run { getPixel(width / 2, height / 2) }

    @Test
    fun savedPostersShowAutosaveThenNewestAndATapReopensOneInTheDesignScreen() {
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
        val context = RuntimeEnvironment.getApplication()
        val gallery = File(context.filesDir, "Gallery")
        listOf(Color.RED to false, Color.BLUE to false, Color.GREEN to true).forEachIndexed { i, (color, autosave) ->
            poster(color).saveToGallery(context, autosave)
            // Thumbnail times: the autosave is the oldest, the blue save the newest.
            val folder = gallery.listFiles()!!.single { File(it, "thumbnail.jpg").lastModified() > 10_000_000L }
            File(folder, "thumbnail.jpg").setLastModified(listOf(2_000_000L, 3_000_000L, 1_000_000L)[i])
        }

        val input = Robolectric.buildActivity(InputActivity::class.java).setup().get()
        shadowOf(input).clickMenuItem(R.id.action_gallery)
        val request = shadowOf(input).nextStartedActivityForResult
        val activity = Robolectric.buildActivity(GalleryActivity::class.java, request.intent).setup().visible().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        await { list.childCount == 3 && (0..2).all { (list.getChildAt(it) as ImageView).drawable != null } }
        val shown = (0..2).map { (list.findViewHolderForAdapterPosition(it)!!.itemView as ImageView).centre() }
        assertEquals(listOf(Color.GREEN, Color.BLUE, Color.RED), shown.map { c ->
            listOf(Color.RED, Color.GREEN, Color.BLUE).maxByOrNull { Color.red(c) * Color.red(it) + Color.green(c) * Color.green(it) + Color.blue(c) * Color.blue(it) }
        })

        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertTrue(activity.isFinishing)
        val result = shadowOf(activity).resultIntent
        val dataFile = result.getStringExtra("GALLERY_DATA_FILE_PATH")!!
        assertTrue(File(dataFile).readText().contains("${Color.BLUE}"))
        shadowOf(input).receiveResult(request.intent, shadowOf(activity).resultCode, result)
        await { shadowOf(input).peekNextStartedActivity() != null }
        val design = shadowOf(input).nextStartedActivity
        assertEquals(DesignActivity::class.java.name, design.component?.className)
        assertEquals(dataFile, design.getStringExtra("INPUT_POSTER_PATH"))
    }
}
