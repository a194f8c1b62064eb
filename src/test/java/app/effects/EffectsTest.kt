/*
 * Robolectric tests of the effects picked by EffectFactory.forType codes 0 to 7, and of MaskNode
 * drawing. Each test builds a small RootNode tree with the rect and text helpers and applies one
 * effect. It then checks the tree's shape, the bounds in parent coordinates, the style and, where
 * drawing matters, the pixels from Posters.draw.
 */
package app.effects

import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import app.image.ImageLoader
import com.cytavel.data.Posters
import com.cytavel.data.data.GroupNode
import com.cytavel.data.data.Mode
import com.cytavel.data.data.Node
import com.cytavel.data.data.PathProperty
import com.cytavel.data.data.RootNode
import com.cytavel.data.data.Shadow
import com.cytavel.data.image.ImageNode
import com.cytavel.data.shape.RectangleNode
import com.cytavel.data.text.TextNode
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EffectsTest {

    @get:Rule
    val tmp = TemporaryFolder()

    /**
     * Adds a rectangle with bounds r, given in parent's coordinates, to parent and returns it.
     */
    private fun rect(parent: Node, r: RectF, color: Int = Color.RED) =
        RectangleNode(parent).apply { bounds.set(r); property.color = color }.also { parent += it }

    /**
     * Adds a black two-word text, 200 by 50, at (100,100).
     */
    private fun text(parent: Node) =
        TextNode(parent, "two words", true).apply { bounds.set(RectF(100f, 100f, 300f, 150f)); property.color = Color.BLACK }.also { parent += it }

    /**
     * Compares the Bounds point arrays within 0.01, so a box must match in both place and size.
     */
    private fun assertBox(expected: RectF, node: Node) =
        assertArrayEquals(Bounds(expected).points, node.bounds.points, 0.01f)

    private fun Bounds(r: RectF) = com.cytavel.data.files.Bounds(r)

    @Test
    fun ungroupMovesAllButTheFirstChildOutAndResetsTheirStyle() {
        val root = RootNode()
        val group = GroupNode(root).apply { bounds.set(RectF(100f, 100f, 300f, 300f)) }
        root += group
        rect(group, RectF(0f, 0f, 50f, 50f))
        val kept = rect(group, RectF(10f, 10f, 60f, 60f), Color.GREEN).apply {
            property.style = Paint.Style.STROKE; property.strokeWidth = 9f; property.shadow = Shadow(1f, 1f, 1f, 0)
        }
        EffectFactory.forType(0).apply(group)
        assertEquals(listOf<Node>(kept), root.children)
        // Child bounds are relative to the group, so its (100,100) offset is added: (10,10,60,60)
        // becomes (110,110,160,160).
        assertBox(RectF(110f, 110f, 160f, 160f), kept)
        // Stroke style, width and shadow go back to their defaults; only the colour remains.
        assertEquals(PathProperty(color = Color.GREEN), kept.property)
        assertEquals(Mode.ACTIVE, kept.selectionMode)
    }

    @Test
    fun strokeAlphaAndShadowCycleThePathStyles() {
        val root = RootNode()
        val a = rect(root, RectF(0f, 0f, 10f, 10f)).apply { property.strokeWidth = 10f; property.alpha = 100 }
        val b = rect(root, RectF(0f, 0f, 10f, 10f))
        // Code 1 works on every rectangle under root: a's width of 10 becomes 1, b's default
        // becomes 6, and both turn to stroke.
        EffectFactory.forType(1).apply(root)
        assertEquals(listOf(1f, 6f), listOf(a, b).map { it.property.strokeWidth })
        assertTrue(listOf(a, b).all { it.property.style == Paint.Style.STROKE })
        // Code 2 moves a's alpha from 100 to 130 and b's to 30.
        EffectFactory.forType(2).apply(root)
        assertEquals(listOf(130, 30), listOf(a, b).map { it.property.alpha })
        // A known start index makes the chosen shadow predictable; it takes the node's red at
        // alpha 180, and the index advances by one.
        ShadowCycle.cycleIndex = 6
        EffectFactory.forType(3).apply(root)
        assertEquals(Shadow(5f, 5f, 6f, Color.argb(180, 255, 0, 0)), a.property.shadow)
        assertEquals(7, ShadowCycle.cycleIndex)
    }

    @Test
    fun highlightOutlineAndStencilWrapTheTextInItsPlace() {
        for (code in 4..6) {
            val root = RootNode()
            val first = rect(root, RectF(0f, 0f, 10f, 10f))
            val text = text(root)
            EffectFactory.forType(code).apply(text)
            // The wrapper takes the text's place at index 1, leaving the first rectangle where it
            // was.
            assertSame(first, root.children[0])
            val wrap = root.children[1]
            val box = wrap.children[0] as RectangleNode
            assertEquals(listOf(box, text), wrap.children)
            assertSame(wrap, text.parent)
            when (code) {
                4 -> {
                    assertEquals(GroupNode::class.java, wrap.javaClass)
                    // Code 4 pads 20 on each side: (100,100,300,150) grows to (80,80,320,170), and
                    // the text sits at (20,20) inside it.
                    assertBox(RectF(80f, 80f, 320f, 170f), wrap)
                    assertBox(RectF(20f, 20f, 220f, 70f), text)
                    assertEquals(ColourWheelHolder.colourWheel.backgroundColorFor(Color.BLACK), box.property.color)
                    assertEquals(Mode.HIDDEN, box.selectionMode)
                }
                else -> {
                    assertEquals(if (code == 5) GroupNode::class.java else StencilNode::class.java, wrap.javaClass)
                    // Codes 5 and 6 pad 50: the wrapper spans (50,50,350,200), and the text keeps
                    // its 200 by 50 size at (50,50).
                    assertBox(RectF(50f, 50f, 350f, 200f), wrap)
                    assertBox(RectF(50f, 50f, 250f, 100f), text)
                    assertEquals(if (code == 5) Paint.Style.STROKE else Paint.Style.FILL, box.property.style)
                }
            }
            // For every code, the box fills the wrapper from the wrapper's own origin.
            assertBox(RectF(0f, 0f, wrap.bounds.width(), wrap.bounds.height()), box)
        }
    }

    @Test
    fun maskCutsTheOtherShapesOutOfTheFirstAndDrawsTheOverlapInTheLastOnesStyle() {
        val root = RootNode()
        val mask = MaskNode(root).apply { bounds.set(RectF(0f, 0f, 300f, 100f)); property.color = Color.RED }
        root += mask
        rect(mask, RectF(0f, 0f, 200f, 100f))
        rect(mask, RectF(100f, 0f, 300f, 100f), Color.GREEN)
        assertEquals(listOf(0, 0), listOf(mask.layout, mask.layoutSeed))
        val bitmap = Posters.draw(root)
        // x=50 lies only in the first shape and stays red; x=150 lies in the overlap and takes the
        // last shape's green; x=250 lies only in the second shape and is left transparent.
        assertEquals(Color.RED, bitmap.getPixel(50, 50))
        assertEquals(Color.GREEN, bitmap.getPixel(150, 50))
        assertEquals(0, Color.alpha(bitmap.getPixel(250, 50)))
    }

    @Test
    fun imageCropClipsTheImageToAnInsetRectangle() {
        val root = RootNode()
        val image = ImageNode(root, Posters.photo(tmp.root).toString(), ImageLoader(Posters.context))
            .apply { bounds.set(RectF(50f, 50f, 350f, 350f)) }
        root += image
        // Code 7 puts a CropNode in the image's place, holding the image and a crop rectangle.
        EffectFactory.forType(7).apply(image)
        val crop = root.children.single() as CropNode
        assertEquals(listOf(image.javaClass, RectangleNode::class.java), crop.children.map { it.javaClass })
        // The crop node takes the image's old bounds, so the image becomes (0,0,300,300) inside it
        // and the rectangle is its middle third.
        assertBox(RectF(0f, 0f, 300f, 300f), image)
        assertBox(RectF(100f, 100f, 200f, 200f), crop.children[1])
        assertEquals(Mode.GROUP, crop.selectionMode)
        val bitmap = Posters.draw(root)
        // Absolute (200,200) lies inside the crop rectangle, which spans 150 to 250 on the poster,
        // so the photo's pixel shows there.
        assertEquals(Color.BLUE, bitmap.getPixel(200, 200))
        // The strip above the crop rectangle, ending 2 short of its top at 150, has no painted
        // pixels.
        assertEquals(0, Posters.painted(bitmap, RectF(50f, 50f, 350f, 148f)))
    }
}
