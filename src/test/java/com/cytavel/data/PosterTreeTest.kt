/*
 * Builds poster trees of rectangle, circle, image and text nodes, draws them into bitmaps and
 * checks where each one paints. Further tests check text line breaking for every layout, the image
 * loader's per-size cache and its EXIF-aware size reading, word splitting, and deep copies. The
 * Posters helper writes the photo, builds the fixed tree, draws it and counts painted pixels. Each
 * test registers the bundled font through @Before first, because text is measured and drawn with
 * faces from FontManager.
 */
package com.cytavel.data

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.net.Uri
import androidx.exifinterface.media.ExifInterface
import app.image.ImageLoader
import com.cytavel.data.data.Node
import com.cytavel.data.data.RootNode
import com.cytavel.data.files.Poster
import com.cytavel.data.image.ImageNode
import com.cytavel.data.shape.CircleNode
import com.cytavel.data.shape.RectangleNode
import com.cytavel.data.text.FontFace
import com.cytavel.data.text.FontManager
import com.cytavel.data.text.TextNode
import com.telvelio.postwrap.awaitMain
import java.io.File
import kotlin.concurrent.thread
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

/** Shared by the model tests: the app's font, a photo file and a poster tree of every leaf kind. */
object Posters {
    val context get() = RuntimeEnvironment.getApplication()

    fun loadFont() = FontManager.addFonts(
        listOf(FontFace(Typeface.createFromAsset(context.assets, "fonts/DejaVuSans.ttf"), "DejaVuSans.ttf"))
    )

    /** A blue image file in [dir], as a file:// Uri. */
    fun photo(dir: File, width: Int = 40, height: Int = 40, format: Bitmap.CompressFormat = Bitmap.CompressFormat.PNG): Uri {
        // The name carries the width and format, so one folder can hold several photos without
        // overwriting any of them.
        val file = File(dir, "photo$width.$format")
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
        file.outputStream().use { bitmap.compress(format, 100, it) }
        return Uri.fromFile(file)
    }

    fun tree(photo: Uri, loader: ImageLoader) = RootNode().apply {
        bounds.set(RectF(0f, 0f, 400f, 400f))
        this += RectangleNode(this).apply { bounds.set(RectF(20f, 20f, 120f, 80f)); property.color = Color.RED }
        this += CircleNode(this).apply { bounds.set(RectF(200f, 20f, 300f, 120f)); property.color = Color.GREEN }
        this += ImageNode(this, photo.toString(), loader).apply { bounds.set(RectF(20f, 140f, 240f, 380f)) }
        this += TextNode(this, "Hello poster words", true).apply {
            // The text box starts at x 250, clear of the image, which ends at 240.
            bounds.set(RectF(250f, 140f, 390f, 390f)); layout = 1; property.color = Color.BLACK
        }
    }

    /** Draws off the main thread, as the app does (the image load blocks). */
    fun draw(node: Node): Bitmap {
        val bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)
        thread { node.draw(Canvas(bitmap), Paint(Paint.ANTI_ALIAS_FLAG)) }.join()
        return bitmap
    }

    /**
     * Counts pixels with any alpha inside r, with edges cut to whole pixels and the right and
     * bottom edges excluded. A result of 0 means nothing was drawn there.
     */
    fun painted(bitmap: Bitmap, r: RectF) =
        (r.left.toInt() until r.right.toInt()).sumOf { x -> (r.top.toInt() until r.bottom.toInt()).count { y -> Color.alpha(bitmap.getPixel(x, y)) > 0 } }
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PosterTreeTest {

    @get:Rule
    val tmp = TemporaryFolder()

    @Before
    fun font() = Posters.loadFont()

    @Test
    fun treeOfShapesImageAndTextDrawsAtItsBounds() {
        val root = Posters.tree(Posters.photo(tmp.root), ImageLoader(Posters.context))
        val bitmap = Posters.draw(root)
        assertEquals(Color.RED, bitmap.getPixel(70, 50))
        // The gap between the rectangle, which ends at x 120, and the circle, which starts at 200,
        // must stay empty.
        assertEquals(0, Posters.painted(bitmap, RectF(125f, 20f, 195f, 80f)))
        assertEquals(Color.GREEN, bitmap.getPixel(250, 70))
        // (203, 23) sits in the corner of the circle's bounding square, outside the circle itself.
        assertEquals(0, Color.alpha(bitmap.getPixel(203, 23)))
        assertEquals(Color.BLUE, bitmap.getPixel(130, 260))
        // The 40 x 40 photo fills its whole 220 x 240 box. It is blue near the far corner and
        // transparent just past its right edge at 240.
        assertEquals(Color.BLUE, bitmap.getPixel(238, 378))
        assertEquals(0, Color.alpha(bitmap.getPixel(243, 260)))
        // Glyphs: ink inside the text box, none around it.
        assertTrue(Posters.painted(bitmap, RectF(250f, 140f, 390f, 390f)) > 500)
        // The first region lies above the text box from x 305, clear of the circle, which ends at
        // 300. The second lies below it from y 391, clear of the image.
        assertEquals(0, Posters.painted(bitmap, RectF(305f, 0f, 400f, 139f)) + Posters.painted(bitmap, RectF(245f, 391f, 400f, 400f)))
        assertTrue(root.all { it.flushMode == Node.FlushMode.DRAW })
    }

    @Test
    fun everyTextLayoutGivesLinesInsideItsBounds() {
        val words = "Posters are made of words and shapes that fit\nsecond paragraph here"
        for (layout in 0..6) {
            val root = RootNode()
            val text = TextNode(root, words, true).apply { bounds.set(RectF(10f, 10f, 310f, 210f)); this.layout = layout }
            root += text
            // onCompute lays the text out into child TextNodes, one per line.
            root.onCompute(Paint(Paint.ANTI_ALIAS_FLAG))
            val lines = text.children.filterIsInstance<TextNode>()
            assertTrue("layout $layout", lines.size > 1)
            // The lines together hold every word in order, with the newline acting as a break.
            assertEquals("layout $layout", words.split(" ", "\n"), lines.flatMap { it.text.split(" ") })
            // Line boxes run from the first glyph's origin to the last glyph's ink: allow 3 % for side bearings.
            for (line in lines) {
                val r = line.bounds.points
                // Line corners are relative to the text box, so the limits are 0..300 and 0..200
                // widened by 3 %. That gives -9..309 for x at even indices and -6..206 for y at
                // odd ones.
                assertTrue("layout $layout: ${line.text} ${line.bounds}", r.indices.all { r[it] in if (it % 2 == 0) -9f..309f else -6f..206f })
            }
        }
        // The width running out inside the last word breaks before it, at the size that fills two lines.
        val root = RootNode()
        val text = TextNode(root, "one two three", true).apply { bounds.set(RectF(0f, 0f, 300f, 150f)); layout = 0 }
        root += text
        root.onCompute(Paint(Paint.ANTI_ALIAS_FLAG))
        assertEquals(listOf("one two", "three"), text.children.map { (it as TextNode).text })
    }

    @Test
    fun imageLoaderDecodesPerRequestedSizeAndReadsRotatedPhotoSizes() {
        val loader = ImageLoader(Posters.context)
        val uri = Posters.photo(tmp.root, 400, 400).toString()
        val bitmaps = mutableListOf<Bitmap>()
        // Asks for 40, 200 and 40 pixels from the same 400 x 400 file, off the main thread. The
        // repeated 40 must return the very same Bitmap, so results are cached per requested size.
        thread { listOf(40, 200, 40).forEach { bitmaps += loader.loadBitmap(ImageLoader.ImageInfo(uri, it, it))!! } }.join()
        assertTrue(bitmaps[1].width > bitmaps[0].width)
        assertSame(bitmaps[0], bitmaps[2])

        val jpeg = Posters.photo(tmp.root, 60, 30, Bitmap.CompressFormat.JPEG)
        // Marks the 60 x 30 JPEG as turned 90° in its EXIF data. requestSize then reports the
        // shown size, 30 x 60, through a callback that awaitMain waits for.
        ExifInterface(jpeg.path!!).apply { setAttribute(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_ROTATE_90.toString()) }.saveAttributes()
        var size: Poster.Size? = null
        loader.requestSize(jpeg) { size = it }
        awaitMain { size != null }
        assertEquals(Poster.Size(30, 60), size)
    }

    @Test
    fun splitGivesOneTextPerWordAndRightToLeftTextKeepsWordsWhole() {
        val root = RootNode()
        val latin = TextNode(root, "ab cd", true).apply { bounds.set(RectF(0f, 0f, 1000f, 60f)) }
        val hebrew = TextNode(root, "", true).apply { bounds.set(RectF(0f, 100f, 1000f, 160f)); text = "\u05e9\u05dc\u05d5\u05dd \u05e2\u05d5\u05dc\u05dd" }
        root += latin
        root += hebrew
        root.onCompute(Paint(Paint.ANTI_ALIAS_FLAG))
        // characterCount is 5 for "ab cd" and 3 for the second text.
        assertEquals(listOf(5, 3), listOf(latin.characterCount, hebrew.characterCount))
        // split breaks the text into one child TextNode per word.
        latin.split()
        assertEquals(listOf("ab", "cd"), latin.children.map { (it as TextNode).text })
    }

    @Test
    fun copiesKeepTheRootTypeAndTheirOwnCornerRadii() {
        val root = Posters.tree(Posters.photo(tmp.root), ImageLoader(Posters.context))
        val rectangle = root.children.first() as RectangleNode
        rectangle.cornerRadii = FloatArray(8) { 4f }
        // The copy keeps the RootNode type and the child classes in order. Scaling it by 2 doubles
        // its corner radii from 4 to 8 while the original keeps 4, so the two do not share one
        // radii array.
        val copy = root.copy()
        assertTrue(copy is RootNode)
        assertEquals(root.children.map { it.javaClass }, copy.children.map { it.javaClass })
        copy.scale(2f)
        assertArrayEquals(FloatArray(8) { 4f }, rectangle.cornerRadii, 0f)
        assertArrayEquals(FloatArray(8) { 8f }, (copy.children.first() as RectangleNode).cornerRadii, 0f)
    }
}
