/*
 * Each test opens DesignActivity with intent extras and waits for the first poster bitmap. It then
 * drives buttons, menu items, panel items, touches and pinches, waiting for redraws through a
 * counter on the editor's bitmap LiveData. The activity, fragment, editor and root are read
 * through getters on every use, so they follow a recreated screen. Selection is tracked from the
 * designer view's selection flow, collected on the main dispatcher. Templates are picked at
 * random, so tests that need a selected text retry the opening, and the random buttons are steered
 * through RandomizeState.
 */
package com.cytavel.postwrap.design

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import app.dialog.TextDialogFragment
import app.editor.PosterImage
import app.editor.PosterEditor
import app.panel.item.DefaultItem
import app.panel.item.FontItem
import app.panel.item.IntItem
import app.panel.item.Item
import app.panel.item.NoneItem
import app.panel.item.ResourceItem
import app.panel.item.ValueItem
import app.randomize.RandomizeState
import app.selection.SelectionBox
import com.cytavel.data.data.Node
import com.cytavel.data.files.Poster
import com.cytavel.data.image.ImageNode
import com.cytavel.data.shape.CircleNode
import com.cytavel.data.shape.RectangleNode
import com.cytavel.data.text.FontManager
import com.cytavel.data.text.TextNode
import com.cytavel.pikolo.HSLColorPicker
import com.cytavel.postwrap.design.ui.DesignActivity
import com.cytavel.postwrap.design.ui.DesignFragment
import com.cytavel.postwrap.design.ui.panel.TogglePanelButton
import com.cytavel.postwrap.design.ui.views.DesignerView
import com.cytavel.uiassets.customviews.TextBoxView
import com.telvelio.postwrap.R
import com.telvelio.postwrap.awaitMain
import java.io.File
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode

/**
 * The design screen started as the input screen starts it: drawing, browsing, restyling, editing
 * and reopening a poster.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DesignActivityTest {

    private lateinit var controller: ActivityController<DesignActivity>
    private val activity get() = controller.get()
    private val fragment get() = activity.supportFragmentManager.findFragmentById(R.id.design_fragment) as DesignFragment
    private val vm: PosterEditor get() = fragment.viewModel
    private val root: Node get() = vm.getCurrentNode()
    /**
     * Counts bitmaps the editor publishes. redrawn compares it before and after an action.
     */
    private var draws = 0
    /**
     * The box last emitted by the designer view's selection flow. It stays null until edit mode
     * selects something.
     */
    private var selected: SelectionBox<*>? = null

    private fun <T : View> view(id: Int): T = activity.findViewById(id)

    private fun open(vararg extras: Pair<String, Any?>) {
        val intent = Intent(RuntimeEnvironment.getApplication(), DesignActivity::class.java)
            .putExtras(bundleOf(*extras))
        controller = Robolectric.buildActivity(DesignActivity::class.java, intent).setup().visible()
        // Waits for the first bitmap before the counter starts, so later waits only see redraws.
        awaitMain { vm.getBitmap().value != null }
        vm.getBitmap().observeForever { draws++ }
        CoroutineScope(Dispatchers.Main).launch {
            // Collected on the main dispatcher, so selected only changes while the main looper
            // runs.
            view<DesignerView>(R.id.designer_view).getSelectionFlow().collect { selected = it.box }
        }
        settle()
    }

    private fun openTexts(vararg texts: String) =
        open("INPUT_TEXT_LIST" to arrayListOf(*texts), "INPUT_POSTER_SIZE" to Poster.Size(600, 800))

    /**
     * Each of the ten rounds advances the main looper by 20 ms of virtual time and sleeps 10 ms of
     * real time. The sleep gives background work a chance to post its results.
     */
    private fun settle() = repeat(10) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        Thread.sleep(10)
    }

    /** Runs [action] and waits until the poster is drawn again. */
    private fun redrawn(action: () -> Unit) {
        val before = draws
        action()
        // awaitMain keeps waiting until at least one new bitmap is published.
        awaitMain { draws > before }
        settle()
    }

    /**
     * An immutable copy, so a snapshot taken now keeps its pixels for later comparisons.
     */
    private fun pixels(): Bitmap = vm.getBitmap().value!!.copy(Bitmap.Config.ARGB_8888, false)

    private fun pixelsOf(view: View): Bitmap =
        Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }

    private fun texts() = root.filterIsInstance<TextNode>().filter { it.parent !is TextNode }

    private fun edit() {
        view<View>(R.id.btn_edit).performClick()
        // Edit mode counts as on once the flow reports a selection.
        awaitMain { selected != null }
        settle()
    }

    /**
     * Opens the screen in edit mode with a text selected: the template is a random choice, and
     * only two of the eight text templates start with a text active (60 tries miss both ~1 in 3e7).
     */
    private fun editText(vararg texts: String): TextNode {
        // Each failed try tears the screen down and clears selected before the next opening.
        repeat(60) {
            openTexts(*texts)
            edit()
            (selected?.node as? TextNode)?.let { return it }
            controller.pause().stop().destroy()
            selected = null
        }
        throw AssertionError("no template started with a text selected")
    }

    /** One finger: down at the first point, moves through the rest, up at the last. */
    private fun touch(target: View, vararg points: Pair<Float, Float>) {
        val down = SystemClock.uptimeMillis()
        // Every event shares the down time, and each comes 20 ms after the one before.
        fun send(action: Int, i: Int) = target.dispatchTouchEvent(
            MotionEvent.obtain(down, down + 20L * i, action, points[i].first, points[i].second, 0)
        )
        send(MotionEvent.ACTION_DOWN, 0)
        for (i in 1 until points.size) send(MotionEvent.ACTION_MOVE, i)
        send(MotionEvent.ACTION_UP, points.lastIndex)
        settle()
    }

    private fun panelItems(): List<Item<*, *>> = vm.getOptionItems().value!!

    private fun clickPanelItem(index: Int) {
        val panel = view<RecyclerView>(R.id.palette_panel)
        // Scrolls first so the item's view holder exists and can be clicked.
        panel.scrollToPosition(index)
        settle()
        panel.findViewHolderForAdapterPosition(index)!!.itemView.performClick()
        settle()
    }

    /**
     * Each node's corners followed by its rotation, for comparing the geometry of the whole tree.
     */
    private fun boundsOfAll() = root.map { it.bounds.points.toList() + it.bounds.rotation }

    @Test
    fun firstPosterShowsTheTextsAtTheSizeAndSwipesBrowseDesigns() {
        openTexts("Grand opening", "Saturday")
        assertEquals(Poster.Size(600, 800), vm.getPosterSize().value)
        // The drawn bitmap keeps the 600 x 800 ratio of 0.75 and fits within the poster view's
        // height.
        val first = pixels()
        assertEquals(600f / 800f, first.width.toFloat() / first.height, 0.01f)
        assertTrue(first.height <= view<View>(R.id.poster_view).height)
        val words = texts().joinToString(" ") { it.text }
        assertTrue(words, "Grand opening" in words && "Saturday" in words)
        // Writes a screenshot of the whole window to target/design.png.
        File("target/design.png").outputStream().use {
            pixelsOf(activity.window.decorView).compress(Bitmap.CompressFormat.PNG, 100, it)
        }

        val firstRoot = root
        val designer = view<View>(R.id.designer_view)
        // A leftward drag from x 250 to 40 shows another design with a new root. Dragging back to
        // the right brings back the same root instance and identical pixels.
        redrawn { touch(designer, 250f to 200f, 150f to 205f, 40f to 210f) }
        assertNotSame(firstRoot, root)
        assertFalse(first.sameAs(pixels()))
        redrawn { touch(designer, 40f to 200f, 150f to 205f, 250f to 210f) }
        assertSame(firstRoot, root)
        assertTrue(first.sameAs(pixels()))
    }

    @Test
    fun toolButtonsRestyleAndTheirOptionsApply() {
        // Copies the bundled DejaVuSans into the Fonts folder as Second.ttf, so FontManager holds
        // two faces once the screen loads.
        val fonts = File(RuntimeEnvironment.getApplication().filesDir, "Fonts").apply { mkdirs() }
        RuntimeEnvironment.getApplication().assets.open("fonts/DejaVuSans.ttf").use { input ->
            File(fonts, "Second.ttf").outputStream().use { input.copyTo(it) }
        }
        val text = editText("Summer sale")
        assertEquals(2, FontManager.getCount())

        // Setting layoutIndex to the current layout makes the button give a different one.
        // fontIndex is set to the other face, and effectIndex 0 gives a stroked text.
        RandomizeState.layoutIndex = text.layout
        val layout = text.layout
        redrawn { view<View>(R.id.btn_layout).performClick() }
        assertNotEquals(layout, text.layout)
        RandomizeState.fontIndex = (text.font + 1) % 2
        val font = RandomizeState.fontIndex
        redrawn { view<View>(R.id.btn_font).performClick() }
        assertEquals(font, text.font)
        // A random pair may repeat the text's colour by chance (black and white recur on the wheel);
        // a button that recolours nothing fails all three tries.
        val color = text.property.color
        // Presses the colour button up to three times, stopping once the colour changes.
        for (i in 0 until 3) if (text.property.color == color) redrawn { view<View>(R.id.btn_color).performClick() }
        assertNotEquals(color, text.property.color)
        RandomizeState.effectIndex = 0
        redrawn { view<View>(R.id.btn_effect).performClick() }
        assertEquals(Paint.Style.STROKE, text.property.style)

        val panel = view<View>(R.id.palette_panel)
        // A long press opens that button's option panel.
        view<View>(R.id.btn_layout).performLongClick()
        settle()
        assertTrue(panel.isShown)
        // Picks the first layout item whose value differs from the text's current layout.
        val layoutIndex = panelItems().indexOfFirst { (it as ValueItem).value.value != text.layout }
        val chosenLayout = (panelItems()[layoutIndex] as ValueItem).value.value
        redrawn { clickPanelItem(layoutIndex) }
        assertEquals(chosenLayout, text.layout)

        view<View>(R.id.btn_font).performLongClick()
        settle()
        assertTrue(panelItems().take(2).all { it is FontItem })
        // With two faces, the other index is 1 minus the current one.
        val otherFont = 1 - text.font
        redrawn { clickPanelItem(otherFont) }
        assertEquals(otherFont, text.font)

        view<View>(R.id.btn_color).performLongClick()
        settle()
        // The last colour swatch in the panel.
        val swatch = panelItems().indexOfLast { it is IntItem }
        val chosenColor = (panelItems()[swatch] as IntItem).value
        redrawn { clickPanelItem(swatch) }
        assertEquals(chosenColor, text.property.color)

        // Shadow (code 3) shows the shadow toggle, checked, with its handle on the box.
        view<View>(R.id.btn_effect).performLongClick()
        settle()
        // Effect code 3 adds a shadow and shows the shadow toggle, checked.
        redrawn { clickPanelItem(panelItems().indexOfFirst { (it as ResourceItem).value == 3 }) }
        assertTrue(text.property.shadow != null)
        val shadow = view<TogglePanelButton>(R.id.btn_shadow)
        assertTrue(shadow.isShown && shadow.isChecked)
        val designer = view<View>(R.id.designer_view)
        val withHandle = pixelsOf(designer)
        // Turning the toggle off changes what the designer view draws, and turning it back on
        // restores the exact pixels.
        shadow.performClick()
        settle()
        assertFalse(shadow.isChecked)
        assertFalse(withHandle.sameAs(pixelsOf(designer)))
        shadow.performClick()
        settle()
        assertTrue(withHandle.sameAs(pixelsOf(designer)))
    }

    /**
     * Samples every second pixel in each direction and is true when all of them are 0, fully
     * transparent.
     */
    private fun blank(bitmap: Bitmap) =
        (0 until bitmap.width step 2).all { x -> (0 until bitmap.height step 2).all { y -> bitmap.getPixel(x, y) == 0 } }

    /**
     * The text dialog is looked up by its "TextDialog" tag in the fragment's parent manager.
     */
    private fun textDialog() = fragment.parentFragmentManager.findFragmentByTag("TextDialog") as DialogFragment

    private fun answerTextDialog(text: String) {
        val dialog = textDialog()
        dialog.dialog!!.findViewById<TextBoxView>(R.id.textBoxView).text = text
        redrawn { dialog.dialog!!.findViewById<View>(R.id.ok).performClick() }
    }

    @Test
    fun editModeShowsBoxesAndATouchEditIsUndone() {
        val text = editText("Fresh coffee")
        val designer = view<View>(R.id.designer_view)
        // In edit mode the designer view draws something over the poster.
        assertFalse(blank(pixelsOf(designer)))

        val before = boundsOfAll()
        val shown = pixels()
        val c = selected!!.bounds.center
        // Dragging from the selected box's centre by 30 right and 20 down changes both the
        // geometry and the drawn poster.
        redrawn { touch(designer, c.x to c.y, c.x + 15 to c.y + 10, c.x + 30 to c.y + 20) }
        assertNotEquals(before, boundsOfAll())
        assertFalse(shown.sameAs(pixels()))
        // A restyle and the undo arrive together: the poster shows the undone one.
        redrawn { view<View>(R.id.btn_color).performClick(); shadowOf(activity).clickMenuItem(R.id.menu_undo) }
        // After the colour press and the undo in one redraw, the geometry and pixels match those
        // from before the drag.
        assertEquals(before, boundsOfAll())
        assertTrue(shown.sameAs(pixels()))

        // Undo put back a copy of the poster; a double tap on its text edits it in the dialog.
        val copy = selected!!.node as TextNode
        // After undo the selected node is a different TextNode instance.
        assertNotSame(text, copy)
        val at = selected!!.bounds.center
        // Two single-point touches at the box centre make a double tap, which opens the text
        // dialog.
        touch(designer, at.x to at.y)
        touch(designer, at.x to at.y)
        answerTextDialog("Fresh tea")
        assertEquals("Fresh tea", copy.text)

        // Back leaves edit mode: no boxes.
        activity.onBackPressed()
        settle()
        // After Back the designer view draws nothing.
        assertTrue(blank(pixelsOf(designer)))

        // What is typed into the text dialog outlives the screen's recreation.
        TextDialogFragment().apply { this.text = "Fresh tea" }.show(fragment.parentFragmentManager, "TextDialog")
        settle()
        // The typed text survives controller.recreate() and is found again in the recreated
        // dialog.
        textDialog().dialog!!.findViewById<TextBoxView>(R.id.textBoxView).text = "Fresh juice"
        controller.recreate()
        settle()
        assertEquals("Fresh juice", textDialog().dialog!!.findViewById<TextBoxView>(R.id.textBoxView).text)
    }

    @Test
    fun addsEachNodeTypeAndCopiesTheSelection() {
        editText("Live music")
        val texts = texts().size
        // menu_copy adds one top-level text.
        redrawn { shadowOf(activity).clickMenuItem(R.id.menu_copy) }
        assertEquals(texts + 1, texts().size)

        shadowOf(activity).clickMenuItem(R.id.menu_add_node)
        settle()
        // The add panel has five items: text, image, two rectangles and a circle, in that order.
        assertEquals(5, panelItems().size)
        clickPanelItem(0)
        answerTextDialog("Added text")
        assertTrue(texts().any { it.text == "Added text" })

        val file = File(RuntimeEnvironment.getApplication().cacheDir, "photo.png")
        file.outputStream().use {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        clickPanelItem(1)
        // The image item starts an ACTION_OPEN_DOCUMENT picker. Answering it with a file Uri adds
        // one ImageNode and persists a permission for that Uri.
        val picker = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.action)
        redrawn { shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file))) }
        assertEquals(1, root.filterIsInstance<ImageNode>().size)
        assertTrue(activity.contentResolver.persistedUriPermissions.any { it.uri == Uri.fromFile(file) })

        val rectangles = root.filterIsInstance<RectangleNode>().toSet()
        redrawn { clickPanelItem(2) }
        redrawn { clickPanelItem(3) }
        val added = root.filterIsInstance<RectangleNode>() - rectangles
        assertEquals(2, added.size)
        // Of the two new rectangles, exactly one has every corner radius above zero.
        assertEquals(1, added.count { r -> r.cornerRadii.all { it > 0f } })
        val circles = root.filterIsInstance<CircleNode>().size
        redrawn { clickPanelItem(4) }
        assertEquals(circles + 1, root.filterIsInstance<CircleNode>().size)
    }

    @Test
    fun eyedropperAndColourWheelSetAColour() {
        val text = editText("Make it happen")
        val wheel = view<HSLColorPicker>(R.id.color_selector)
        view<View>(R.id.btn_color).performLongClick()
        settle()
        // The colour panel starts with a NoneItem and a DefaultItem, and its last item is a colour
        // swatch.
        assertTrue(panelItems()[0] is NoneItem && panelItems()[1] is DefaultItem)
        val swatch = panelItems().indexOfLast { it is IntItem }
        redrawn { clickPanelItem(swatch) }
        val preset = wheel.color
        // A random colour pair leaves the wheel on the colour last chosen.
        redrawn { view<View>(R.id.btn_color).performClick() }
        // A random colour pair from the button leaves the wheel on the swatch chosen before.
        assertEquals(preset, wheel.color)

        // Eyedropper: the colour under the finger.
        clickPanelItem(0)
        val poster = view<View>(R.id.poster_view)
        val x = poster.width / 2
        // The bitmap is centred vertically in the poster view, so this y is 3 pixels below the
        // poster's top edge and x is its middle.
        val y = (poster.height - vm.getBitmap().value!!.height) / 2 + 3
        val under = pixelsOf(poster).getPixel(x, y)
        redrawn { touch(poster, x.toFloat() to y.toFloat()) }
        // The text takes the colour of the pixel under the finger.
        assertEquals(under, text.property.color)

        // Wheel: the colour chosen on the hue ring becomes the first recent colour.
        activity.onBackPressed()
        view<View>(R.id.btn_color).performLongClick()
        settle()
        // The second item shows the wheel. A touch at 95 % of its width and half its height lands
        // on the hue ring.
        clickPanelItem(1)
        assertTrue(wheel.isShown)
        touch(wheel, wheel.width * 0.95f to wheel.height / 2f)
        val chosen = wheel.color
        // The chosen colour appears as item 2, right after the None and Default items, and
        // clicking it colours the text.
        assertEquals(chosen, (panelItems()[2] as IntItem).value)
        redrawn { clickPanelItem(2) }
        assertEquals(chosen, text.property.color)
    }

    /**
     * Two pointers sit on a horizontal line through the view's centre, each half away from it.
     * half moves from from to to in five steps, with the second pointer going down before and up
     * after, and events 20 ms apart.
     */
    private fun pinch(target: View, from: Float, to: Float) {
        val down = SystemClock.uptimeMillis()
        val cx = target.width / 2f
        val cy = target.height / 2f
        var time = down
        fun send(action: Int, half: Float, count: Int = 2) {
            val props = Array(count) { MotionEvent.PointerProperties().apply { id = it } }
            val coords = Array(count) { i -> MotionEvent.PointerCoords().apply { x = cx + if (i == 0) -half else half; y = cy } }
            time += 20
            target.dispatchTouchEvent(MotionEvent.obtain(down, time, action, count, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0))
        }
        send(MotionEvent.ACTION_DOWN, from, 1)
        // Pointer index 1 is shifted into the action bits, so the second finger is the one that
        // goes down.
        send(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), from)
        for (step in 1..5) send(MotionEvent.ACTION_MOVE, from + (to - from) * step / 5)
        send(MotionEvent.ACTION_POINTER_UP or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), to)
        send(MotionEvent.ACTION_UP, to, 1)
    }

    @Test
    fun pinchResizesThePosterWhenItEnds() {
        openTexts("Big news")
        redrawn { pinch(view(R.id.designer_view), 50f, 100f) }
        val size = vm.getPosterSize().value!!
        // Spreading the fingers from 50 to 100 doubles their distance. The width grows above 600
        // but no further than 1200, and the 0.75 ratio holds.
        assertTrue("$size", size.width > 600 && size.width <= 1200)
        assertEquals(0.75f, size.width.toFloat() / size.height, 0.01f)
        assertFalse(view<View>(R.id.hint_view).isShown)
        // In edit mode a pinch zooms the view instead.
        view<View>(R.id.btn_edit).performClick()
        settle()
        pinch(view(R.id.designer_view), 50f, 100f)
        // In edit mode a pinch zooms the designer view and leaves the poster size unchanged.
        assertTrue(view<DesignerView>(R.id.designer_view).scale > 1f)
        assertEquals(size, vm.getPosterSize().value)
    }

    @Test
    fun thePhotoFromTheInputScreenIsOnThePoster() {
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "input.png")
        file.outputStream().use {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
                .compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        val uri = Uri.fromFile(file).toString()
        // The photo is passed as INPUT_IMAGE with its 40 x 30 size, and the poster gets exactly
        // one ImageNode.
        open(
            "INPUT_TEXT_LIST" to arrayListOf("Blue"),
            "INPUT_IMAGE" to arrayListOf(PosterImage(uri, 0f, Point(40, 30))),
            "INPUT_POSTER_SIZE" to Poster.Size(600, 800)
        )
        assertEquals(1, root.filterIsInstance<ImageNode>().size)
    }
}
