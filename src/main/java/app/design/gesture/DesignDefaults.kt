package app.design.gesture

import com.cytavel.data.files.Poster

/**
 * Each call builds a new 0x0 Size.
 */
object DesignDefaults {

    /**
     * The empty size used until the view model reports the poster's size; nodes wait for a real one.
     */
    fun defaultSize() = Poster.Size(0, 0)
}
