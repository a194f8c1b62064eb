/*
 * Drives the input screen through its fragment's views and checks what it passes on to the design
 * screen: entered texts, the chosen poster size, and a picked, shared, attached or
 * keyboard-committed photo. Most tests reach the screen the way the app does, by building
 * StartupActivity and reusing the intent it starts. The continue button's work finishes off the
 * main thread, so awaitStarted pumps the main looper until an activity start is recorded before
 * any extras are read. The photo helper writes real PNG files, so the pixel sizes the screen
 * reports come from actual image files. The last test writes a saved-poster folder and replays the
 * lifecycle to check that the menu follows what is on disk.
 */
package com.telvelio.postwrap.input

import android.app.Activity
import android.content.ClipDescription
import android.content.Intent
import android.graphics.Point
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.RelativeLayout
import androidx.appcompat.widget.Toolbar
import androidx.core.view.children
import androidx.core.view.inputmethod.InputConnectionCompat
import androidx.core.view.inputmethod.InputContentInfoCompat
import app.editor.PosterImage
import app.input.AspectRatio
import com.cytavel.data.files.Poster
import com.cytavel.postwrap.design.ui.DesignActivity
import com.cytavel.uiassets.customviews.ImageBox
import com.cytavel.uiassets.customviews.TextBoxView
import com.google.android.material.chip.Chip
import com.telvelio.postwrap.R
import com.telvelio.postwrap.awaitMain
import com.telvelio.postwrap.settings.SettingsActivity
import com.telvelio.postwrap.ui.startup.StartupActivity
import inputbinding.FragmentInputBinding
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class InputActivityTest {

    /** Starts InputActivity as the app does (through StartupActivity), or with [intent]. */
    private fun start(intent: Intent? = null): ActivityController<InputActivity> {
        // With no intent given, the startup screen is built and the intent it started is taken, so
        // the input screen gets the same extras it gets in the app.
        val next = intent ?: shadowOf(Robolectric.buildActivity(StartupActivity::class.java).setup().get())
            .nextStartedActivity
        return Robolectric.buildActivity(InputActivity::class.java, next).setup()
    }

    /**
     * This binds afresh on each read, so it always reflects the fragment's current view; it fails
     * if the fragment with id input_fragment is missing.
     */
    private val InputActivity.views
        get() = FragmentInputBinding.bind(supportFragmentManager.findFragmentById(R.id.input_fragment)!!.requireView())

    /**
     * Each child of the text container is one row layout holding a TextBoxView, so the list
     * follows the rows from top to bottom.
     */
    private fun InputActivity.textBoxes() =
        views.textContainer.children.map { (it as RelativeLayout).children.first { v -> v is TextBoxView } as TextBoxView }
            .toList()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until the activity has started the next screen (Glide works on its own threads). */
    private fun InputActivity.awaitStarted(): Intent {
        // peek leaves the recorded start in place, so the call on the next line still gets it and
        // consumes it.
        awaitMain { shadowOf(this).peekNextStartedActivity() != null }
        return shadowOf(this).nextStartedActivity
    }

    private fun photo(width: Int, height: Int): Uri {
        // The file is deleted when the JVM exits, not when the test ends.
        val file = File.createTempFile("photo", ".png").apply { deleteOnExit() }
        // A blank RGB image of the given size is enough, since the tests only check the uri and
        // the pixel size.
        ImageIO.write(BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file)
        return Uri.fromFile(file)
    }

    @Test
    fun continueCarriesTextsAndChosenSize() {
        val activity = start().get()
        activity.textBoxes()[0].editText.setText("Hello")
        activity.views.fabAdd.performClick()
        idle()
        // The second box only exists after the add click and the idle call have gone through.
        activity.textBoxes()[1].editText.setText("שלום עולם")
        activity.findViewById<Chip>(R.id.chip_landscape).performClick()
        idle()
        // Clearing the check first makes sure the click below is what selects HD_WXGA and not a
        // chip left checked by the landscape step.
        activity.views.chipGroupAspectRatio.clearCheck()
        val chips = activity.views.chipGroupAspectRatio.children.map { it as Chip }.toList()
        assertEquals("1280 x 720", chips.first { it.tag == AspectRatio.HD_WXGA }.text)
        // The chip's tag is the AspectRatio value and its text is the size label, so 1280 x 720
        // has to come back as Poster.Size(1280, 720).
        chips.first { it.tag == AspectRatio.HD_WXGA }.performClick()
        activity.views.btnContinue.performClick()

        val design = activity.awaitStarted()
        assertEquals(DesignActivity::class.java.name, design.component?.className)
        // Right-to-left text goes on in visual word order.
        assertEquals(listOf("Hello", "עולם שלום"), design.getSerializableExtra("INPUT_TEXT_LIST"))
        assertEquals(Poster.Size(1280, 720), design.getParcelableExtra<Poster.Size>("INPUT_POSTER_SIZE"))
        // Once the design screen has been started, the continue button stays disabled.
        assertFalse(activity.views.btnContinue.isEnabled)
    }

    @Test
    fun textFieldsAreAddedRemovedAndTheLastOneCleared() {
        val activity = start().get()
        val fab = activity.views.fabAdd
        // Two add clicks after the single starting box give the three rows checked below.
        fab.performClick(); idle()
        fab.performClick(); idle()
        val boxes = activity.textBoxes()
        assertEquals(3, boxes.size)
        boxes.forEachIndexed { i, box -> box.editText.setText("text $i") }
        // The add button moves to the newest row.
        assertEquals(activity.views.textContainer.getChildAt(2), fab.parent)

        // The last box is removed first and then the first, which leaves boxes[1] as the only row,
        // now at index 0.
        boxes[2].cancelView.performClick()
        boxes[0].cancelView.performClick()
        assertEquals(listOf(boxes[1]), activity.textBoxes())
        assertEquals(activity.views.textContainer.getChildAt(0), fab.parent)
        // When only one box is left, its cancel button empties it instead of removing it, so the
        // list still holds that one box and its text is "".
        boxes[1].cancelView.performClick()
        assertEquals(listOf(boxes[1]), activity.textBoxes())
        assertEquals("", boxes[1].text)

        // No text still opens the design screen, which fills in demo text.
        activity.views.btnContinue.performClick()
        val design = activity.awaitStarted()
        assertEquals(DesignActivity::class.java.name, design.component?.className)
        // An empty list is sent, not null, and with no chip touched the size is the 600 x 800
        // default.
        assertEquals(emptyList<String>(), design.getSerializableExtra("INPUT_TEXT_LIST"))
        assertEquals(Poster.Size(600, 800), design.getParcelableExtra<Poster.Size>("INPUT_POSTER_SIZE"))
    }

    @Test
    fun pickedPhotoIsShownAndContinueCarriesItRotated() {
        val activity = start().get()
        val views = activity.views
        // A click on the image box opens the system document picker, and the test answers it by
        // hand with the photo uri.
        views.imgViewPhoto.performClick()
        val picker = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.action)
        val uri = photo(300, 200)
        // The result intent carries the uri as its data, as a document picker would return it.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, Intent().setData(uri))
        idle()

        assertEquals(uri, views.imgViewPhoto.image)
        // Once a photo is chosen, both size chip groups are hidden, because the poster size then
        // comes from the photo.
        assertEquals(View.GONE, views.chipGroupAspectRatio.visibility)
        assertEquals(View.GONE, views.chipGroupOrientation.visibility)
        // The grant is kept, so a draft holding the uri can reopen the photo later.
        assertTrue(activity.contentResolver.persistedUriPermissions.any { it.uri == uri })

        // One rotate click gives a rotation of 90, while the Point keeps the photo's unrotated 300
        // x 200.
        views.imgViewPhoto.getChildAt(2).performClick() // the rotate button
        views.btnContinue.performClick()
        val design = activity.awaitStarted()
        val images = design.getParcelableArrayListExtra<PosterImage>("INPUT_IMAGE")!!
        // The image extra is a list holding one PosterImage built from the uri string, the
        // rotation and the original pixel size.
        assertEquals(listOf(PosterImage(uri.toString(), 90f, Point(300, 200))), images)
    }

    @Test
    fun sharedAndKeyboardImagesLoadIntoTheImageBox() {
        val shared = photo(40, 30)
        // A share intent hands over the image through EXTRA_STREAM, not through the intent's data.
        val send = Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, shared)
        // The class name sends the share intent straight to InputActivity, without going through
        // the startup screen.
        val controller = start(send.setClassName("com.telvelio.postwrap", InputActivity::class.java.name))
        val activity = controller.get()
        assertEquals(shared, activity.views.imgViewPhoto.image)
        assertEquals(View.GONE, activity.views.chipGroupAspectRatio.visibility)

        // A second image reaches the running screen (singleTop) through onNewIntent.
        val attached = photo(20, 10)
        // ACTION_ATTACH_DATA carries the image as the intent's data, and it must replace the
        // shared one on the same activity instance.
        controller.newIntent(Intent(Intent.ACTION_ATTACH_DATA).setDataAndType(attached, "image/png"))
        assertEquals(attached, activity.views.imgViewPhoto.image)

        // So does an image the keyboard commits into an added text field.
        activity.views.fabAdd.performClick()
        idle()
        val editText = activity.textBoxes()[1].editText
        val editorInfo = EditorInfo()
        val committed = Uri.parse("content://keyboard.example/sticker.png")
        val content = InputContentInfoCompat(committed, ClipDescription("sticker", arrayOf("image/png")), null)
        // The commit goes through the input connection the edit text creates itself, which is the
        // route a keyboard takes.
        InputConnectionCompat.commitContent(editText.onCreateInputConnection(editorInfo)!!, editorInfo, content, 0, null)
        assertEquals(committed, activity.views.imgViewPhoto.image)
        // A box with no placeholder starts hidden and shows once it has an image.
        assertEquals(View.VISIBLE, ImageBox(activity).apply { image = shared }.visibility)

        // Removing the image brings the sizes back; the screen recreated keeps them and loads no image again.
        activity.views.imgViewPhoto.getChildAt(1).performClick() // the remove button
        assertEquals(View.VISIBLE, activity.views.chipGroupAspectRatio.visibility)
        activity.findViewById<Chip>(R.id.chip_landscape).performClick()
        // After recreate, the controller holds a new activity instance, so the views are read from
        // again and not from activity.
        controller.recreate()
        idle()
        val again = controller.get()
        assertEquals(null, again.views.imgViewPhoto.image)
        again.views.btnContinue.performClick()
        // Landscape swaps the 600 x 800 default, which gives 800 x 600 even after the screen is
        // recreated.
        assertEquals(Poster.Size(800, 600), again.awaitStarted().getParcelableExtra<Poster.Size>("INPUT_POSTER_SIZE"))
    }

    @Test
    fun menuOpensSettingsAndGalleryOnlyWithSavedPosters() {
        val controller = start()
        val activity = controller.get()
        idle()
        // The menu object is read once and checked again after the restart, so the restart has to
        // update this same menu.
        val menu = activity.findViewById<Toolbar>(R.id.toolbar).menu
        assertFalse(menu.findItem(R.id.action_gallery).isVisible)
        shadowOf(activity).clickMenuItem(R.id.action_settings)
        assertEquals(SettingsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)

        // A folder under Gallery with a dataFile.json inside is what makes a saved poster count;
        // "{}" is enough content for that.
        val draft = File(activity.filesDir, "Gallery/E1").apply { mkdirs() }
        File(draft, "dataFile.json").writeText("{}")
        // The full pause-to-resume cycle makes the screen look at the gallery again, and only then
        // is the item expected to be visible.
        controller.pause().stop().restart().start().resume()
        idle()
        assertTrue(menu.findItem(R.id.action_gallery).isVisible)
    }
}
