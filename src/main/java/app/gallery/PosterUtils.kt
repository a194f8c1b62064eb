package app.gallery

import android.content.Context
import android.graphics.Paint
import com.cytavel.data.files.Poster
import org.apache.commons.io.FileUtils
import java.io.File

fun File.isDirectoryEmpty() = FileUtils.isEmptyDirectory(this)

/**
 * autosave true writes to the autosave folder, false to a new gallery folder.
 */
fun Poster.saveToGallery(context: Context, autosave: Boolean) {
    GalleryStore(context).saveToGallery(this, autosave)
}

/**
 * One anti-aliased paint shared by every thumbnail draw.
 */
val paint = Paint(Paint.ANTI_ALIAS_FLAG)
