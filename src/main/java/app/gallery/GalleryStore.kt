/*
 * Stores posters as JSON plus a JPEG thumbnail, one subfolder per save under Gallery in the app
 * files directory. Saving runs on an AsyncTask: the folder is chosen first, then dataFile.json is
 * written, then thumbnail.jpg. Autosaves reuse one AUTOSAVE folder, while other saves get a new
 * folder and the oldest entry may be pruned. Reading parses with a polymorphic Gson, then relinks
 * parents and resets per-node state.
 */
package app.gallery

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.AsyncTask
import app.effects.CropNode
import app.effects.MaskNode
import app.effects.StencilNode
import app.image.createBitmapSafe
import app.tracking.Logger
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.typeadapters.RuntimeTypeAdapterFactory
import com.cytavel.data.data.GroupNode
import com.cytavel.data.data.Mode
import com.cytavel.data.data.Node
import com.cytavel.data.data.RootNode
import com.cytavel.data.files.Poster
import com.cytavel.data.files.calculateScaleFactor
import com.cytavel.data.image.ImageNode
import com.cytavel.data.shape.CircleNode
import com.cytavel.data.shape.RectangleNode
import com.cytavel.data.text.TextNode
import org.apache.commons.io.FileUtils
import java.io.File
import java.io.OutputStream
import java.util.Random

class GalleryStore(context: Context) {

    private val baseFolder = context.filesDir

    /**
     * This is the file that getSaveFolder and writeDataFile produce for autosaves, so it holds the
     * latest autosave.
     */
    fun getAutosaveFile() = File(baseFolder, "Gallery/AUTOSAVE/dataFile.json")

    private fun countSaves(folder: File) = folder.listSortedFiles().size

    private fun ensureDir(file: File?, name: String) = File(file, name).also { it.mkdirs() }

    private fun galleryFolder(file: File): File = File(file, "Gallery")

    // Sub-entries ordered from the oldest to the newest modification time.
    private fun File.listSortedFiles(): List<File> {
        // listFiles returns null when the folder is missing or unreadable, so both cases give an
        // empty list.
        val files = listFiles()
        if (files.isNullOrEmpty()) return emptyList()
        // The array is sorted in place in ascending order, so first() is the least recently
        // modified entry.
        files.sortBy { it.lastModified() }
        return files.toList()
    }

    private fun File.readString(): String = FileUtils.readFileToString(this, "utf-8")

    private fun File.openOutput(): OutputStream = FileUtils.openOutputStream(this)

    private fun File.writeText(text: String, encoding: String) = FileUtils.writeStringToFile(this, text, encoding)

    fun readPoster(dataFile: File): Poster {
        val json = dataFile.readString()
        val deserialized = gson().fromJson(json, Poster::class.java)
        deserialized.node.prepareNodes()
        return deserialized
    }

    fun readPosterSize(dataFile: File): Poster.Size {
        val json = dataFile.readString()
        val deserialized = gson().fromJson(json, Poster::class.java)
        return deserialized.size
    }

    fun saveToGallery(poster: Poster, autosave: Boolean) {
        val folder = galleryFolder(baseFolder)
        // The caller gets no result or error back; a failure only reaches the log.
        SaveTask {
            try {
                saveAll(folder, poster, autosave)
            } catch (ex: Exception) {
                Logger.logException("GalleryStore", "Save to Gallery failed", ex)
            }
        }.execute()
    }

    private fun saveAll(galleryFolder: File, poster: Poster, autosave: Boolean) {
        val saveFolder = getSaveFolder(galleryFolder, autosave)
        writeDataFile(poster, saveFolder)
        writeThumbnail(poster, saveFolder)
    }

    private fun writeThumbnail(poster: Poster, saveFolder: File) {
        val size = poster.size
        // The longer side becomes 400 and the other keeps the ratio, truncated: 1200x800 gives
        // 400x266, 800x1200 gives 266x400, and a square takes the else branch as 400x400.
        val thumbnailWidth = 400
        val width: Int
        val height: Int
        if (size.width > size.height) {
            width = thumbnailWidth
            height = (thumbnailWidth.toFloat() / size.width * size.height).toInt()
        } else {
            width = (thumbnailWidth.toFloat() / size.height * size.width).toInt()
            height = thumbnailWidth
        }
        val bitmap = createBitmapSafe(width, height, 1f)
        val canvas = Canvas(bitmap)
        // The canvas is scaled by the reciprocal of calculateScaleFactor between the thumbnail
        // size and nodeSize before the tree is drawn with the shared paint.
        val sf = 1 / calculateScaleFactor(Poster.Size(width, height), poster.nodeSize)
        canvas.scale(sf, sf)
        poster.node.draw(canvas, paint)
        val thumbnail = File(saveFolder, "thumbnail.jpg")
        thumbnail.openOutput().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 70, it) }
    }

    private fun writeDataFile(poster: Poster, saveFolder: File) {
        val json = gson().toJson(poster)
        // This overwrites any existing data file, which is how repeated autosaves replace the
        // previous one.
        File(saveFolder, "dataFile.json").writeText(json, "utf-8")
    }

    private fun getSaveFolder(galleryFolder: File, autosave: Boolean): File {
        val sorted = galleryFolder.listSortedFiles()
        return if (autosave) {
            if (sorted.isNotEmpty()) {
                // Both autosave branches end at the same AUTOSAVE folder, because mkdirs does
                // nothing when it already exists.
                sorted.find { it.name == "AUTOSAVE" } ?: ensureDir(galleryFolder, "AUTOSAVE")
            } else {
                ensureDir(galleryFolder, "AUTOSAVE")
            }
        } else {
            val newFolder = ensureDir(galleryFolder, "E${Random().nextInt(9999999)}")
            // The count covers every Gallery entry, including AUTOSAVE and the new folder: nine
            // existing entries plus the new one make ten, so the least recently modified entry is
            // deleted.
            if (countSaves(galleryFolder) >= 10) {
                galleryFolder.listSortedFiles().first().deleteRecursively()
            }
            newFolder
        }
    }

    /**
     * This hides selection on each node this node iterates, links parents from its children down,
     * and gives rectangles without stored radii eight zeros.
     */
    private fun Node.prepareNodes() {
        forEach { viewNode -> viewNode.selectionMode = Mode.HIDDEN }
        run { children.linkParents(this) }
        filterIsInstance<RectangleNode>().forEach { rect ->
            if (rect.cornerRadii == null) rect.cornerRadii = FloatArray(8)
        }
    }

    private fun List<Node>.linkParents(parent: Node) {
        forEach { node ->
            node.parent = parent
            node.bounds.computePath()
            if (node.flushMode != Node.FlushMode.LAYOUT) {
                // Every node rebuilds its transient paths; a pending layout (images) stays.
                node.flushMode = Node.FlushMode.MEASURE
            }
            // Recursion is depth first, so each node gets its parent and path before its children
            // are visited.
            node.children.linkParents(node)
        }
    }

    // Each node subtype is stored under its own type label.
    private fun gson(): Gson {
        // A new Gson is built on each call. Saved files carry these labels, so renaming one stops
        // older files from parsing that type.
        return RuntimeTypeAdapterFactory.of(Node::class.java).registerSubtype(TextNode::class.java, "text").registerSubtype(RectangleNode::class.java, "rectangle").registerSubtype(CircleNode::class.java, "circle")
            .registerSubtype(GroupNode::class.java, "group").registerSubtype(RootNode::class.java, "root").registerSubtype(ImageNode::class.java, "image")
            .registerSubtype(StencilNode::class.java, "stencil").registerSubtype(CropNode::class.java, "image_crop").registerSubtype(MaskNode::class.java, "masked")
            .run { GsonBuilder().registerTypeAdapterFactory(this).create() }
    }

    /**
     * execute() uses AsyncTask's default serial executor, so queued saves run one after another.
     */
    private class SaveTask(private val execution: () -> Unit) : AsyncTask<Void, Void, Void>() {

        override fun doInBackground(vararg params: Void): Void? {
            execution()
            return null
        }
    }
}
