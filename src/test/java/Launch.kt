/*
 * Runs as a Robolectric test in native graphics mode, so drawing the decor view yields real pixels
 * for the saved screenshot.
 */
import android.graphics.Bitmap
import android.graphics.Canvas
import com.telvelio.postwrap.input.InputActivity
import com.telvelio.postwrap.ui.startup.StartupActivity
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (README): starts the app as Android does, follows StartupActivity's intent to
 * InputActivity and draws that screen to target/launch.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launch {

    @Test
    fun start() {
        val startup = Robolectric.buildActivity(StartupActivity::class.java).setup().get()
        // Takes the intent StartupActivity started during its setup and hands it to InputActivity
        // unchanged.
        val intent = shadowOf(startup).nextStartedActivity
        val input = Robolectric.buildActivity(InputActivity::class.java, intent).setup().visible().get()
        val view = input.window.decorView
        // createBitmap needs the decor view's laid-out width and height to be non-zero.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/launch.png").absoluteFile
        // PNG is lossless, so the quality of 100 has no effect.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen of ${input.javaClass.simpleName}: $file")
    }
}
