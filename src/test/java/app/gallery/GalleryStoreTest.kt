package app.gallery

import android.graphics.Color
import android.graphics.RectF
import com.cytavel.data.data.RootNode
import com.cytavel.data.files.Poster
import com.cytavel.data.shape.RectangleNode
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowPausedAsyncTask

@RunWith(RobolectricTestRunner::class)
class GalleryStoreTest {

    private fun poster(color: Int) = Poster(
        RootNode().apply {
            bounds.set(RectF(0f, 0f, 400f, 300f))
            this += RectangleNode(this).apply { bounds.set(RectF(20f, 20f, 380f, 280f)); property.color = color }
        },
        Poster.Size(400, 300), Poster.Size(400, 300), Poster.Format.JPEG
    )

    @Test
    fun theTenthSaveDeletesTheOldestSave() {
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
        val context = RuntimeEnvironment.getApplication()
        val gallery = File(context.filesDir, "Gallery")
        repeat(9) { poster(Color.RED).saveToGallery(context, false) }
        val saves = gallery.listFiles()!!.onEachIndexed { i, f -> f.setLastModified(1_000_000L * (i + 1)) }
        poster(Color.BLUE).saveToGallery(context, false)
        val left = gallery.listFiles()!!
        assertEquals(9, left.size)
        assertFalse(saves[0].exists())
        assertTrue(left.all { File(it, "dataFile.json").exists() && File(it, "thumbnail.jpg").exists() })
    }
}
