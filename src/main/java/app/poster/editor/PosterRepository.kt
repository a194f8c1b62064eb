/*
 * Keeps the poster editor's working state: a NodeHistory whose current entry is the node tree
 * being edited, the poster size, and an offscreen bitmap that nodes are drawn into and published
 * through LiveData. createPoster wraps the current history entry, and the color, font and context
 * option builders use the selected node or, with no selection, that poster's node to decide which
 * panel items to offer. initCanvas must run after size and screenSize are set and before drawNode,
 * because bitmap and canvas are lateinit. The rest reads and writes SharedPreferences flags and
 * counters.
 */
package app.poster.editor

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import androidx.lifecycle.MutableLiveData
import com.telvelio.postwrap.R
import app.analytics.ToolIds
import app.editor.EditorContent
import app.effects.CropNode
import app.image.createBitmapSafe
import app.panel.item.DefaultItem
import app.panel.item.EnumItem
import app.panel.item.FontItem
import app.panel.item.IntItem
import app.panel.item.Item
import app.panel.item.NoneItem
import app.panel.item.PlaceholderItem
import app.selection.SelectionBox
import com.cytavel.data.data.Node
import com.cytavel.data.data.PathNode
import com.cytavel.data.files.Poster
import com.cytavel.data.files.calculateScaleFactor
import com.cytavel.data.text.FontManager
import com.cytavel.data.text.TextNode
import font.download.FontDownloader
import poster.template.TemplateConfig
import poster.template.isPathExcluded

class PosterRepository(
    private val fontsRepository: FontDownloader,
    private val sharedPreferences: SharedPreferences,
    private val context: Context,
    val fileProviderAuthority: String,
    private val configuration: TemplateConfig,
) {

    /**
     * Must be assigned before scaleFactor, initCanvas or createPoster are used, or the lateinit
     * access throws.
     */
    lateinit var screenSize: Poster.Size
    private lateinit var canvas: Canvas
    private lateinit var bitmap: Bitmap
    private val paint: Paint by lazy { Paint(Paint.ANTI_ALIAS_FLAG) }

    /**
     * Starts true and drawNode sets it true again; nothing in this class clears it.
     */
    var dirty: Boolean = true
    val format = Poster.Format.PNG
    val bitmapLiveData = MutableLiveData<Bitmap>()
    var state: EditorContent = EditorContent.TextContent(emptyList(), emptyList(), Poster.Size(600, 800))
    val sizeLiveData = MutableLiveData<Poster.Size>()
    var size: Poster.Size = Poster.Size(0, 0)
        set(value) {
            field = value
            // postValue delivers on the main thread, so observers may see only the last of several
            // quick changes.
            sizeLiveData.postValue(value)
        }
    val history: NodeHistory = NodeHistory()
    /**
     * Recomputed on each read, so it follows any later change to size or screenSize.
     */
    val scaleFactor: Float
        get() = calculateScaleFactor(size, screenSize)

    fun getTimeSinceInstall(): Long {
        val installTime = sharedPreferences.getLong(TIME_OF_INSTALL, -1)
        // -1 means no install time is stored yet; the first call stores the current time and
        // returns 0, and later calls return the elapsed milliseconds.
        val difference: Long = if (installTime == -1L) {
            val currTime = System.currentTimeMillis()
            sharedPreferences.edit().putLong(TIME_OF_INSTALL, currTime).apply()
            0
        } else {
            System.currentTimeMillis() - installTime
        }
        return difference
    }

    fun drawNode(node: Node) {
        // Clearing to transparent first keeps the previous drawing from showing under the new one.
        bitmap.eraseColor(Color.TRANSPARENT)
        node.draw(canvas, paint)
        dirty = true
        // The same bitmap instance is posted every time, so the next drawNode redraws the object
        // observers already hold.
        bitmapLiveData.postValue(bitmap)
    }

    fun getShapeTools(): List<Item<*, *>> {
        return listOf(
            EnumItem(ToolIds.text, EnumItem.ShapeType.TEXT),
            EnumItem(ToolIds.image, EnumItem.ShapeType.IMAGE),
            EnumItem(ToolIds.rectangle, EnumItem.ShapeType.RECTANGLE),
            EnumItem(ToolIds.roundRectangle, EnumItem.ShapeType.ROUND_RECTANGLE),
            EnumItem(ToolIds.circle, EnumItem.ShapeType.CIRCLE),
        )
    }

    fun getColorOptions(selectedNode: SelectionBox<*>?): List<Item<*, *>> {
        val palette = context.resources.getIntArray(R.array.palette_colors)

        // Order is none, default, recent colors, configured colors, then the palette resource;
        // duplicates across these sources are kept.
        val items = ArrayList<Item<*, *>>().apply {
            add(NoneItem())
            add(DefaultItem())
            addAll(configuration.getRecent().map { IntItem(it) })
            addAll(configuration.getColors().map { IntItem(it) })
            addAll(palette.map { IntItem(it) })
        }
        // Colors are offered only when there is at least one path that isn't excluded
        val shouldShow = if (selectedNode?.node != null) {
            // A selected CropNode never gets colors; other selections need at least one PathNode
            // that isPathExcluded does not exclude.
            when (selectedNode.node!!) {
                is CropNode -> false
                else -> selectedNode.node!!.filterIsInstance<PathNode>().filter { isPathExcluded(it).not() }.isNotEmpty()
            }
        } else {
            // With no selection the current poster is checked instead; with no history entry this
            // yields false and so an empty list.
            createPoster()?.node?.any { it is PathNode && isPathExcluded(it).not() } ?: false
        }
        return if (shouldShow) items else emptyList()
    }

    fun getFontOptions(selectedNode: SelectionBox<*>?): List<Item<*, *>> {
        val node = selectedNode?.node ?: createPoster()?.node
        // Offers one FontItem per FontManager index from 0 to count minus 1, followed by a
        // placeholder, only when the node contains a TextNode.
        return if (node?.any { it is TextNode } == true) {
            val items = ArrayList<Item<*, *>>().apply {
                for (i in 0 until FontManager.getCount()) {
                    add(FontItem(i))
                }
                add(PlaceholderItem())
            }
            items
        } else {
            emptyList()
        }
    }

    fun getToolbarItems(selectedNode: SelectionBox<*>?): List<Item<*, *>> {
        return configuration.filterTypes(selectedNode?.node)
    }

    fun getContextOptions(selectedNode: SelectionBox<*>?): List<Item<*, *>> {
        val node = selectedNode?.node ?: createPoster()?.node
        return configuration.getOptionsFor(node)
    }

    /**
     * Returns null until the history has a current entry, for example before the first push.
     */
    fun createPoster(): Poster? = if (history.hasCurrent())
        Poster(
            node = history.getCurrent(),
            size = size,
            nodeSize = screenSize,
            format = format
        )
    else null

    fun initCanvas() {
        // For example, a 600x800 size with a scaleFactor of 0.5 gives a 300x400 bitmap.
        val (width, height) = size * scaleFactor
        bitmap = createBitmapSafe(width, height)
        canvas = Canvas(bitmap)
    }

    fun loadFonts(context: Context) {
        val fonts = fontsRepository.loadFontFaces(context)
        // Fonts go into the shared FontManager, which is what getFontOptions counts.
        FontManager.addFonts(fonts)
    }

    fun setFontsMigrationDialogShown(shown: Boolean) {
        sharedPreferences.edit().putBoolean("FONTS_MIGRATION_DIALOG_SHOWN", shown).apply()
    }

    /**
     * Reads false when the flag was never written.
     */
    fun isFontsMigrationDialogShown(): Boolean = sharedPreferences.getBoolean("FONTS_MIGRATION_DIALOG_SHOWN", false)

    fun setAddFontsDialogShown(shown: Boolean) {
        sharedPreferences.edit().putBoolean(ADD_FONTS_DIALOG_SHOWN, shown).apply()
    }

    fun isAddFontsDialogShown(): Boolean = sharedPreferences.getBoolean(ADD_FONTS_DIALOG_SHOWN, false)

    fun setShareCount(count: Int) {
        sharedPreferences.edit().putInt("SAVE_SHARE_COUNT", count).apply()
    }

    /**
     * Reads 0 when no count was ever stored.
     */
    fun getShareCount(): Int = sharedPreferences.getInt("SAVE_SHARE_COUNT", 0)

    fun setFirstTimePanelShown(shown: Boolean) {
        sharedPreferences.edit().putBoolean("PANEL_SHOWN_FOR_FIRST_TIME", shown).apply()
    }

    fun isPanelShownForFirstTime(): Boolean = sharedPreferences.getBoolean("PANEL_SHOWN_FOR_FIRST_TIME", false)

    fun setAppRated(rated: Boolean) {
        sharedPreferences.edit().putBoolean(APP_RATED, rated).apply()
    }

    fun isAppRated(): Boolean = sharedPreferences.getBoolean(APP_RATED, false)

    fun canUseColors(colors: Set<Int>): Boolean {
        // Passes on configuration.addColors's result unchanged.
        return configuration.addColors(colors)
    }

    fun saveColor(color: Int) {
        configuration.addRecent(color)
    }

    /**
     * Preference keys shared by the matching setter and getter pairs.
     */
    companion object {
        private const val TIME_OF_INSTALL = "TIME_OF_INSTALL"
        private const val ADD_FONTS_DIALOG_SHOWN = "ADD_FONTS_DIALOG_SHOWN"
        private const val APP_RATED = "APP_RATED"
    }
}
