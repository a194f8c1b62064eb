/*
 * Tests poster templates, randomize actions and colour helpers with real drawing in the native
 * graphics mode. For each kind of text and photo content, the template test picks a template,
 * sizes the poster, builds its node tree and draws it to a bitmap. It then checks, text by text,
 * where the glyphs land and that taking each text out changes the pixels inside its box. The
 * private helpers work as a chain: absolute gives a node's matrix into poster space, drawnBounds
 * uses it to find the drawn box, draw renders the tree off the main thread, and changed counts the
 * pixels that differ inside a box. The fonts registered before each test give FontManager faces to
 * choose from.
 */
package poster.template

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Point
import android.graphics.RectF
import android.graphics.Typeface
import android.net.Uri
import android.os.Looper
import androidx.core.graphics.ColorUtils
import app.editor.EditorContent
import app.editor.PosterImage
import app.effects.StencilNode
import app.image.ImageLoader
import app.randomize.RandomizeAction
import app.randomize.RandomizeCommand
import app.randomize.RandomizeState
import app.randomize.TemplateApplier
import colour.ColourSource
import com.cytavel.data.data.GroupNode
import com.cytavel.data.data.Node
import com.cytavel.data.data.PathNode
import com.cytavel.data.data.RootNode
import com.cytavel.data.files.Poster
import com.cytavel.data.files.calculateScaleFactor
import com.cytavel.data.shape.RectangleNode
import com.cytavel.data.shape.ShapeNode
import com.cytavel.data.text.FontFace
import com.cytavel.data.text.FontManager
import com.cytavel.data.text.TextNode
import java.io.File
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import palette.ColourPairFactory
import palette.ColourWheel
import kotlin.math.abs

/** The poster view of the default screen (320 x 470), which the design screen fits a poster into. */
private val DESIGN_VIEW = Poster.Size(320, 358)

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TemplatesTest {
    private val context = RuntimeEnvironment.getApplication()
    private val texts = listOf("Summer sale today", "Everything must go")
    // The same config goes to the factory and to the TemplateApplier in the randomize test.
    private val config = TemplateConfig()
    private val factory = TemplateFactory(config, ImageLoader(context))

    @Before
    fun fonts() {
        // The asset font is loaded from the test assets, and the second face is the platform
        // serif.
        val face = Typeface.createFromAsset(context.assets, "fonts/DejaVuSans.ttf")
        FontManager.addFonts(listOf(FontFace(face, "a.ttf"), FontFace(Typeface.SERIF, "b.ttf")))
    }

    @Test
    fun everyTemplateShowsEveryTextOnceInsideThePoster() {
        // A plain 150 x 200 PNG is written so the templates that use a photo have a real file to
        // load; the sizes used by the test come from the PosterImage points instead.
        val photo = File(context.cacheDir, "photo.png").apply {
            val bmp = Bitmap.createBitmap(150, 200, Bitmap.Config.ARGB_8888)
            Canvas(bmp).drawColor(Color.rgb(40, 120, 90))
            outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        val uri = Uri.fromFile(photo).toString()
        val three = texts + "Open at nine"
        // This covers one text, three texts on a wide poster, and a photo at 0 and at 90 degrees;
        // with a photo the requested size is 1 x 1 and the real size comes from adjustSize.
        val contents = listOf(
            EditorContent.TextContent(texts.take(1), emptyList(), Poster.Size(600, 800)),
            EditorContent.TextContent(three, emptyList(), Poster.Size(800, 400)),
            EditorContent.TextContent(texts, listOf(PosterImage(uri, 0f, Point(400, 800))), Poster.Size(1, 1)),
            // A quarter turn makes a landscape poster from the portrait photo.
            EditorContent.TextContent(three, listOf(PosterImage(uri, 90f, Point(400, 800))), Poster.Size(1, 1))
        )
        val seen = mutableSetOf<Class<*>>()
        for (content in contents) {
            // Eight picks for each of the four contents give 32 calls, and together they must
            // reach the 16 template classes checked after the loop.
            repeat(8) {
                // As DesignViewModelImpl.createFromTemplate calls it.
                val template = factory.decide(content)
                seen += template.javaClass
                val fullSize = template.adjustSize(content.posterSize)
                // The nodes are built in the pixels of the default screen's design view.
                val size = fullSize * calculateScaleFactor(fullSize, DESIGN_VIEW)
                val poster = RectF(0f, 0f, size.width.toFloat(), size.height.toFloat())
                val root = template.createNode(poster)
                val name = "${template.javaClass.simpleName} ${size.width}x${size.height}"
                // The poster must be landscape exactly when the requested size is wider than tall
                // or the first photo is turned 90 degrees; a 400 x 800 photo at 90 gives a wide
                // poster.
                assertEquals(name, content.posterSize.width > content.posterSize.height || content.images.firstOrNull()?.rotation == 90f, size.width > size.height)
                val nodes = root.toList()
                // A node reached twice while walking the tree would show up as the list being
                // longer than its set.
                assertEquals("$name: a node sits twice in the tree", nodes.size, nodes.toSet().size)
                val shown = draw(root, size)
                // Text nodes whose parent is a text node are left out, so only top-level texts are
                // counted and checked.
                val textNodes = nodes.filterIsInstance<TextNode>().filter { it.parent !is TextNode }
                // A text can hold several lines joined by newlines, and each input text must be
                // exactly one of those lines across all the top-level texts.
                content.texts.forEach { t -> assertEquals("$name: $t", 1, textNodes.sumOf { it.text.split("\n").count { it == t } }) }
                for (text in textNodes) {
                    val box = drawnBounds(text, absolute(text))
                    // The box must not be empty and must lie inside the poster, in poster
                    // coordinates after every ancestor's rotation and offset.
                    assertTrue("$name: ${text.text} at $box", !box.isEmpty && poster.contains(box))
                    // Its box keeps a readable height, however many texts share the poster.
                    assertTrue("$name: ${text.text} in ${text.bounds}", text.bounds.height() >= poster.height() / 20)
                    // Without the text the picture changes inside the text's box.
                    val parent = text.parent!!
                    val index = parent.childIndex(text)
                    parent.removeChild(text)
                    // After a child of a stencil is removed, the mode is set to MEASURE before the
                    // next draw.
                    if (parent is StencilNode) parent.flushMode = Node.FlushMode.MEASURE
                    val without = draw(root, size)
                    // More than 50 pixels inside the text's box must differ, so a text hidden
                    // under another layer or drawn off its box fails.
                    assertTrue("$name: ${text.text} not drawn", changed(shown, without, box) > 50)
                    // The text goes back at its old index, and the stencil is set to MEASURE
                    // again, so later texts and later draws see the original tree.
                    parent.addChildAt(index, text)
                    if (parent is StencilNode) parent.flushMode = Node.FlushMode.MEASURE
                }
            }
        }
        // 16 distinct classes is the number the 32 picks above must cover.
        assertEquals(16, seen.size)
        // A photo's longer side is capped at 4000, whichever side it is.
        val big = EditorContent.TextContent(texts, listOf(PosterImage(uri, 0f, Point(6000, 8000))), Poster.Size(1, 1))
        // The 6000 x 8000 photo has its longer side of 8000 scaled to 4000, a factor of 0.5, which
        // gives 3000 x 4000.
        assertEquals(Poster.Size(3000, 4000), factory.decide(big).adjustSize(big.posterSize))
    }

    @Test
    fun randomizeActionsChangeWhatTheyName() {
        val content = EditorContent.TextContent(texts.take(1), emptyList(), Poster.Size(600, 800))
        // Picks are repeated until TextPosterTemplateA comes up, so the node checks below can rely
        // on that template's tree.
        val template = generateSequence { factory.decide(content) }.first { it is app.poster.TextPosterTemplateA }
        val size = template.adjustSize(content.posterSize)
        // Here the nodes are built at the full 600 x 800 size, not scaled to the design view.
        val root = template.createNode(RectF(0f, 0f, 600f, 800f))
        val applier = TemplateApplier(config)
        // A draw after building and after each command lets the checks read the tree as it stands
        // after drawing.
        draw(root, size)
        // text() is looked up again on each call, because an action can rebuild or rewrap the text
        // node.
        fun text() = root.filterIsInstance<TextNode>().first()
        // Only the colour step passes an index, and it passes the chosen colour; the other steps
        // keep the default.
        fun run(action: RandomizeAction, target: Node?, index: Int = -10101): Node {
            val node = RandomizeCommand(root, target, applier, action, index).node
            draw(root, size)
            return node
        }

        // Layout: the text takes the next layout option, and a new seed.
        RandomizeState.layoutIndex = 2
        val seed = text().layoutSeed
        run(RandomizeAction.RANDOMIZE_LAYOUT, text())
        // With layoutIndex at 2, the text gets layout 3 and a seed different from the one it had
        // before.
        assertEquals(3, text().layout)
        assertNotEquals(seed, text().layoutSeed)
        // On the whole poster, the frame's corners change shape; the page stays a rectangle.
        val frame = root.filterIsInstance<GroupNode>().first { it !is RootNode }.children.first()
        RandomizeState.layoutIndex = 0
        run(RandomizeAction.RANDOMIZE_LAYOUT, null)
        assertEquals(1, text().layout)
        assertTrue(root.children.first() is RectangleNode)
        // The old frame object must no longer be in the tree, while the page, the root's first
        // child, is still a RectangleNode.
        assertTrue(root.filterIsInstance<ShapeNode>().none { it === frame })

        // Font: every text takes the next font.
        RandomizeState.fontIndex = 1
        run(RandomizeAction.RANDOMIZE_FONT, null)
        // With fontIndex at 1, the text gets font 1 and the counter afterwards reads 0.
        assertEquals(1, text().font)
        assertEquals(0, RandomizeState.fontIndex)

        // Colour: a chosen colour goes to the selected text; a random pair recolours text and page.
        run(RandomizeAction.RANDOMIZE_COLOR, text(), Color.RED)
        assertEquals(Color.RED, text().property.color)
        run(RandomizeAction.RANDOMIZE_COLOR, null)
        // Text and stroked frame take the first colour, the filled page the second.
        val page = root.children.first() as PathNode
        val stroked = root.filterIsInstance<ShapeNode>().first { it.property.style == Paint.Style.STROKE }
        // The page colour must differ from the text colour, and the stroked shape must share the
        // text colour.
        assertNotEquals(page.property.color, text().property.color)
        assertEquals(text().property.color, stroked.property.color)

        // Effect: the text cycles from alpha shift (2) on to shadow (3), and from outline (5) on to
        // the stencil wrap (6).
        RandomizeState.effectIndex = 2
        run(RandomizeAction.RANDOMIZE_EFFECT, text())
        // With effectIndex at 2, the effect is a shadow on the text's property.
        assertNotNull(text().property.shadow)
        RandomizeState.effectIndex = 5
        run(RandomizeAction.RANDOMIZE_EFFECT, text())
        // With effectIndex at 5, the text is wrapped, so its parent becomes a StencilNode.
        assertTrue(text().parent is StencilNode)
    }

    @Test
    fun colourWheelGivesTonesSplitComplementsAndContrastingBoxes() {
        val wheel = ColourWheel(ColourSource())
        // Twelve hues, 0 to 330 in steps of 30, are each checked at tone 0, at plus and minus 60,
        // at plus and minus 100, and at -40 for the variants.
        for (hue in 0..330 step 30) {
            // Tone 0 gives the pure hue back, with full saturation and full value.
            val pure = wheel.hsvOf(hue.toFloat(), 0f)
            assertEquals(hue.toFloat(), pure[0], 1f)
            assertEquals(1f, pure[1], 0.01f)
            assertEquals(1f, pure[2], 0.01f)
            // Negative tones shade towards black, positive ones tint towards white.
            val shade = wheel.hsvOf(hue.toFloat(), -60f)
            val tint = wheel.hsvOf(hue.toFloat(), 60f)
            // Tone -60 lowers value to 1 - 0.6 = 0.4, and tone +60 lowers saturation to 0.4; at
            // -100 and +100 these reach 0.
            assertEquals(0.4f, shade[2], 0.01f)
            assertEquals(0.4f, tint[1], 0.01f)
            assertEquals(0f, wheel.hsvOf(hue.toFloat(), -100f)[2], 0.01f)
            assertEquals(0f, wheel.hsvOf(hue.toFloat(), 100f)[1], 0.01f)
            val variants = wheel.hsvVariantsOf(hue.toFloat(), -40f)
            // The two variants sit 150 and 210 degrees round from the hue, so hue 30 gives 180 and
            // 240; rounding and modulo 360 keep 330 + 210 at 180.
            assertEquals(listOf((hue + 150) % 360f, (hue + 210) % 360f), variants.map { Math.round(it[0]) % 360f })
            // Each variant keeps the tone's value, so -40 gives 0.6.
            variants.forEach { assertEquals(0.6f, it[2], 0.01f) }
        }
        // The list includes white, black, mid grey and a half-transparent red, so the check covers
        // both ends of lightness and a colour that has alpha.
        for (color in listOf(Color.WHITE, Color.BLACK, Color.GRAY, Color.YELLOW, Color.BLUE, 0x80FF0000.toInt())) {
            val box = wheel.backgroundColorFor(color)
            assertEquals(255, Color.alpha(box))
            // The colour is made opaque before comparing, and a contrast of at least 3 to 1 is
            // required against an opaque box colour.
            assertTrue(ColorUtils.calculateContrast(ColorUtils.setAlphaComponent(color, 255), box) >= 3)
        }
        // Every pair ColourPairFactory makes from the wheel is two different colours.
        val pairs = ColourPairFactory(wheel)
        // Every hue from 0 to 131 with seeds 0 to 5 gives 792 pairs.
        for (hue in 0 until 132) for (seed in 0 until 6) {
            val (a, b) = pairs.createColourPair(hue, seed)
            assertNotEquals("hue $hue seed $seed", a, b)
        }
    }

    /** Draws off the main thread, as the editor does (images load blocking). */
    private fun draw(root: Node, size: Poster.Size): Bitmap {
        // The bitmap has the poster's size, so the pixel coordinates used later are poster
        // coordinates.
        val bitmap = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888)
        val job = Executors.newSingleThreadExecutor().submit(Callable { root.draw(Canvas(bitmap), Paint(Paint.ANTI_ALIAS_FLAG)) })
        // While the draw runs on the worker thread, the main looper is idled so work that the
        // drawing posts back to it can run.
        while (!job.isDone) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(2)
        }
        // get rethrows any exception from the draw, so a failed draw fails the test and is not
        // taken as an empty picture.
        job.get()
        return bitmap
    }

    /** The matrix that maps [node]'s local coordinates to the poster. */
    private fun absolute(node: Node): Matrix = Matrix().also { m ->
        generateSequence(node) { it.parent }.toList().asReversed().forEach {
            m.preRotate(it.bounds.rotation, it.bounds.center.x, it.bounds.center.y)
            m.preTranslate(it.bounds.nonRotatedPoints[0], it.bounds.nonRotatedPoints[1])
        }
    }

    /** The poster-space box of a text's glyph paths, its lines' included. */
    private fun drawnBounds(node: PathNode, matrix: Matrix): RectF {
        val box = RectF()
        // A node with no path adds nothing of its own; if no path is found anywhere below, the box
        // stays empty, which the caller counts as a failure.
        node.path?.let { path ->
            val r = RectF()
            // The path is copied before it is transformed, so the node's own path is left
            // untouched.
            android.graphics.Path(path).apply { transform(matrix) }.computeBounds(r, true)
            box.union(r)
        }
        node.children.filterIsInstance<PathNode>().forEach { child ->
            val m = Matrix(matrix).apply {
                preRotate(child.bounds.rotation, child.bounds.center.x, child.bounds.center.y)
                preTranslate(child.bounds.nonRotatedPoints[0], child.bounds.nonRotatedPoints[1])
            }
            box.union(drawnBounds(child, m))
        }
        return box
    }

    private fun changed(a: Bitmap, b: Bitmap, box: RectF): Int {
        var count = 0
        // The box is cut to the bitmap's edges, so any part outside the bitmap is not counted.
        for (x in box.left.toInt().coerceAtLeast(0) until box.right.toInt().coerceAtMost(a.width))
            for (y in box.top.toInt().coerceAtLeast(0) until box.bottom.toInt().coerceAtMost(a.height))
                // Any difference in the packed ARGB value counts, so a change in alpha alone
                // counts too.
                if (abs(a.getPixel(x, y) - b.getPixel(x, y)) != 0) count++
        return count
    }
}
