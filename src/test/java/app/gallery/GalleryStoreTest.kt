/*
 * Robolectric tests of saving through GalleryStore. One test writes a cropped sample poster, reads
 * it back and checks the tree node by node and by its drawing. The other checks that a tenth save
 * removes the oldest of nine.
 */
package app.gallery

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.RectF
import app.effects.CropNode
import app.effects.ImageCropEffect
import app.image.ImageLoader
import com.cytavel.data.Posters
import com.cytavel.data.data.Node
import com.cytavel.data.data.PathNode
import com.cytavel.data.data.RootNode
import com.cytavel.data.files.Poster
import com.cytavel.data.image.ImageNode
import com.cytavel.data.shape.RectangleNode
import com.cytavel.data.text.TextNode
import java.io.File
import kotlin.concurrent.thread
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowPausedAsyncTask

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GalleryStoreTest {

    @get:Rule
    val tmp = TemporaryFolder()

    /**
     * Undoes each test's executor override, so later tests get the default AsyncTask executor.
     */
    @After
    fun reset() = ShadowPausedAsyncTask.reset()

    @Test
    fun posterWrittenAndReadBackIsTheSameTree() {
        Posters.loadFont()
        val loader = ImageLoader(Posters.context)
        val root = Posters.tree(Posters.photo(tmp.root), loader)
        // Cropping the only image adds a CropNode, so its saving and reading are covered too.
        ImageCropEffect().apply(root.children.single { it is ImageNode })
        // Drawn before saving, as the reference for the drawing of the read-back tree.
        val drawn = Posters.draw(root)
        // As the editor does before saving: images load again when the draft is opened.
        root.filterIsInstance<ImageNode>().forEach { it.flushMode = Node.FlushMode.LAYOUT }
        val store = GalleryStore(Posters.context)
        // AsyncTask work runs inline, so it is finished once the saving thread has been joined.
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
        thread { store.saveToGallery(Poster(root, Poster.Size(400, 400), Poster.Size(400, 400), Poster.Format.PNG), true) }.join()
        // The thumbnail is written beside the autosave file.
        assertTrue(store.getAutosaveFile().resolveSibling("thumbnail.jpg").length() > 0)

        val read = store.readPoster(store.getAutosaveFile())
        assertEquals(Poster.Size(400, 400), read.size)
        // Nodes are paired by index, so both lists must walk their trees in the same order.
        val before = root.toList()
        val after = read.node.toList()
        assertEquals(before.map { it.javaClass }, after.map { it.javaClass })
        assertTrue(after.any { it is CropNode })
        before.zip(after).forEach { (b, a) ->
            assertArrayEquals(b.bounds.points, a.bounds.points, 0f)
            assertEquals(b.bounds.rotation, a.bounds.rotation)
            if (b is PathNode) assertEquals(b.property, (a as PathNode).property)
            if (b is TextNode) assertEquals(listOf(b.text, b.textSize, b.layout), (a as TextNode).let { listOf(it.text, it.textSize, it.layout) })
            if (b is RectangleNode) assertArrayEquals(b.cornerRadii, (a as RectangleNode).cornerRadii, 0f)
            // Each non-root node's parent must be the one read-back node listing it as a child, so
            // parent links are rebuilt as well as shapes.
            if (a !== read.node) assertEquals(after.single { a in it.children }, a.parent)
        }
        read.node.filterIsInstance<ImageNode>().forEach { it.graphic = loader }
        // sameAs needs pixel-for-pixel equality with the drawing made before saving.
        assertTrue(drawn.sameAs(Posters.draw(read.node)))
    }

    @Test
    fun theTenthSaveDeletesTheOldestSave() {
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
        val gallery = File(Posters.context.filesDir, "Gallery")
        val poster = Poster(
            RootNode().apply {
                bounds.set(RectF(0f, 0f, 400f, 300f))
                this += RectangleNode(this).apply { bounds.set(RectF(20f, 20f, 380f, 280f)); property.color = Color.RED }
            },
            Poster.Size(400, 300), Poster.Size(400, 300), Poster.Format.JPEG
        )
        // Nine saves with the second argument false fill the gallery.
        repeat(9) { poster.saveToGallery(Posters.context, false) }
        // Times are set 1,000,000 ms apart in listing order, so saves[0] is the oldest whatever
        // order the saves were written in.
        val saves = gallery.listFiles()!!.onEachIndexed { i, f -> f.setLastModified(1_000_000L * (i + 1)) }
        poster.saveToGallery(Posters.context, false)
        val left = gallery.listFiles()!!
        assertEquals(9, left.size)
        assertFalse(saves[0].exists())
        // Each remaining entry is a folder holding both its data file and its thumbnail.
        assertTrue(left.all { File(it, "dataFile.json").exists() && File(it, "thumbnail.jpg").exists() })
    }
}
