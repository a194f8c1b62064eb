package app.editor

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.RectF
import android.net.Uri
import android.os.Environment
import androidx.core.os.bundleOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.z_2
import app.analytics.ActionNameMapper
import app.analytics.NodeTypeNames
import app.R
import com.cytavel.data.data.Mode
import com.cytavel.data.data.Node
import com.cytavel.data.files.Poster
import com.cytavel.data.image.ImageNode
import com.cytavel.data.shape.CircleNode
import com.cytavel.data.shape.RectangleNode
import com.cytavel.data.text.FontManager
import com.cytavel.data.text.TextNode
import common.SingleLiveEvent
import events.ActionType
import events.NodeAction
import app.poster.export.SaveResult
import app.poster.export.SaveStatus
import app.poster.export.SaveTool
import app.poster.export.ShareTool
import files.FileUtils
import gallery.GallerySaver
import app.gallery.GalleryStore
import graphics.Graphic
import java.io.File
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Analytics
import logging.Logger
import panel.AddNodeItem
import panel.AddNodeTool
import app.panel.item.EnumItem
import app.panel.item.Item
import panel.NodeAdder
import panel.OverlayController
import panel.RandomizeSource
import app.randomize.RandomizeAction
import app.randomize.RandomizeCommand
import randomize.Randomizer
import render.RenderRequest
import app.selection.Selection
import app.selection.SelectionNode
import shapes.cornerRadius
import storage.DesignRepository
import template.RandomSource
import template.TemplateDecider
import tools.ColorTool
import tools.SelectionTool
import tools.Tool
import app.overlay.UndoHistory
import tools.UndoTool
import typography.TextDefaults

@SuppressLint("CheckResult")
class DesignViewModelImpl constructor(
    private val repository: DesignRepository,
    private val templateDecider: TemplateDecider,
    private val graphic: Graphic,
    private val randomizer: Randomizer,
    application: Application
) : AndroidViewModel(application), PosterEditor {

    private var loadedFromFile = false
    private var exportJob: Job? = null
    private var pendingAction: RandomizeAction? = null
    private var selectionBox: SelectionNode<*>? = null
    private lateinit var addNodeTool: AddNodeTool
    private var fontChangeCount = 0
    private var randomizeCount = 0
    private var drawJob: Job? = null
    private val density: Float =
        application.resources.displayMetrics.density

    private val nodeEventChannel = Channel<NodeAction>(Channel.UNLIMITED)
    private val menuEventChannel = Channel<Unit>(Channel.UNLIMITED)
    private val saveShareChannel = Channel<SaveResult>(Channel.UNLIMITED)

    private val saveTool = SaveTool(R.id.action_save)
    private val shareTool = ShareTool(R.id.action_share)
    private val selectionTool = SelectionTool(
        R.id.action_select,
        density
    )
    private val colorTool = ColorTool(R.id.action_color)
    private val undoHistory = UndoHistory()
    private val undoTool = UndoTool(
        R.id.action_undo,
        undoHistory
    )

    private var viewModelJob = Job()
    private val scope = CoroutineScope(Dispatchers.Main + viewModelJob)

    private val overlayController = OverlayController()

    init {
        // Node actions are consumed one at a time on the main dispatcher, so undo pushes, store
        // updates and publishes keep the order in which they were sent.
        scope.launch {
            nodeEventChannel.consumeEach { event ->
                val node = event.node
                // Only UNDOABLE actions enter the undo history; TRANSIENT ones, such as the node
                // restored by undo, update the store without adding a new undo step.
                if (event.type == ActionType.UNDOABLE) {
                    undoHistory.push(node)
                    // The menu is invalidated right after the push, so undo can show as available
                    // as soon as it has something to revert.
                    getInvalidateMenu().k(Unit)
                }
                // The store is updated before the overlay refresh and the publish, so both of them
                // see the new node.
                repository.nodes().update(node)
                overlayController.refresh(selectionBox)
                // A poster draw that is still running makes this publish redundant
                if (drawJob?.isCompleted == false) {
                    Logger.debug("DesignViewModel", "Publish Draw skipped")
                } else {
                    drawJob = scope.launch {
                        Logger.debug("DesignViewModel", "Publish Draw started")
                        repository.publish(node)
                        Logger.debug("DesignViewModel", "Publish Draw ended")
                    }
                }
            }
        }
        scope.launch {
            menuEventChannel.consumeEach {
                Logger.debug("DesignViewModel", "Menu Invalidation Consuming now...")
                getInvalidateMenu().k(Unit)
            }
        }
        // Save and share results are all handled here on the main dispatcher, so the LiveData
        // updates happen on the main thread.
        scope.launch {
            saveShareChannel.consumeEach { event ->
                Logger.debug("DesignViewModel", "Save/Share Tool Consuming now... " + event.status)
                when (event.status) {
                    SaveStatus.RUNNING -> isSaving().k(true)
                    SaveStatus.FAILURE -> isSaving().k(false)
                    // On success the share intent is emitted first, then the poster is saved to
                    // the gallery in place (copy = false), and only after that is the exporting
                    // flag cleared.
                    SaveStatus.SUCCESS -> {
                        isSaving().k(false)
                        getShareIntent().k(event.intent)
                        saveToGallery(false)
                        repository.setExporting(false)
                    }
                    else -> {
                    }
                }
            }
        }
        // The palette callback may come from the graphic's own thread; its set of colors goes
        // straight to the repository.
        graphic.setPaletteListener { it: Set<Int> ->
            Logger.info("DesignViewModel", "Update palette color = " + it.size)
            repository.setPalette(it)
        }
    }

    private val savingState = z_2<Boolean>()
    private val selectionAppliedEvent = z_2<Unit>()
    private val menuInvalidation = z_2<Unit>()
    private val selectionEvents = z_2<Selection>()
    private val undoneNodes = z_2<Node>()
    private val shareIntents: z_2<Intent> = SingleLiveEvent()
    private val posterSizes: LiveData<Poster.Size> = repository.posterSizeLive()
    private val modeChanges = z_2<Pair<EditorMode, EditorMode>>()
    private val loadingState = z_2<Boolean>()
    private val selectedColor = z_2<Int>()
    private val randomizeItems = z_2<List<EnumItem<Any, Any>>>()
    private val fontPromptEvent = z_2<Unit>()
    private val migrationPromptEvent = z_2<Unit>()
    private val layoutAvailable = z_2<Boolean>()
    private val fontAvailable = z_2<Boolean>()
    private val colorAvailable = z_2<Boolean>()
    private val effectAvailable = z_2<Boolean>()
    private val overlayItems: z_2<List<Item>> = overlayController.items()
    private val imagePickRequests: z_2<Unit> = SingleLiveEvent()
    private val addTextRequests: z_2<Unit> = SingleLiveEvent()
    private val recover: z_2<Unit> = SingleLiveEvent()
    private var editorMode = EditorMode.VIEW

    /**
     * The template first adjusts the poster size. The node is then built in scaled pixels: a
     * 600x800 poster at scale 2 gets a 1200x1600 root rectangle.
     */
    private fun createFromTemplate() {
        val template = templateDecider.decide(repository.templateId())
        val size = template.fitSize(repository.posterSize())
        setSize(size.width, size.height)
        val (width, height) = repository.posterSize().times(repository.scale())
        val node = template.createNode(RectF(0.0f, 0.0f, width.toFloat(), height.toFloat()))
        repository.nodes().setRoot(node)
    }

    private fun getColorOptions(
        type: RandomizeAction,
        selection: SelectionNode<*>?
    ): List<EnumItem<Any, Any>> {
        val items = when (type) {
            RandomizeAction.RANDOMIZE_LAYOUT -> repository.layoutOptions(selection)
            RandomizeAction.RANDOMIZE_FONT -> repository.fontOptions(selection)
            RandomizeAction.RANDOMIZE_COLOR -> repository.colorOptions(selection)
            RandomizeAction.RANDOMIZE_EFFECT -> repository.effectOptions(selection)
            RandomizeAction.ADD_NODE -> repository.addNodeOptions()
        }
        // pendingAction is cleared when there are no options, so an empty option list never leaves
        // an action that looks active.
        pendingAction = if (items.isEmpty()) null else type
        return items
    }

    private fun findTool(id: Int): Tool? {
        return when (id) {
            saveTool.id -> saveTool
            shareTool.id -> shareTool
            selectionTool.id -> selectionTool
            undoTool.id -> undoTool
            colorTool.id -> colorTool
            // addNodeTool is lateinit and only assigned in moveItem, so any id lookup made before
            // moveItem runs throws instead of returning null.
            addNodeTool.menuId -> addNodeTool
            else -> null
        }
    }

    private fun updateToolStates(selection: SelectionNode<*>?) {
        canRandomizeLayout().k(repository.layoutOptions(selection).isNotEmpty())
        canRandomizeFont().k(repository.fontOptions(selection).isNotEmpty())
        canRandomizeColor().k(repository.colorOptions(selection).isNotEmpty())
        canRandomizeEffect().k(repository.effectOptions(selection).isNotEmpty())
    }

    /**
     * Tool selections are set before the menu invalidation is sent, so the redrawn menu shows the
     * new selection.
     */
    private suspend fun updateSelectionTools(selection: SelectionNode<*>?) {
        selectionTool.setSelection(selection)
        colorTool.setSelection(selection)
        menuEventChannel.send(Unit)
    }

    /**
     * Reopens the options of the open randomize action for the new selection; it does nothing when
     * no action is open.
     */
    private fun applyPendingRandomize(selection: SelectionNode<*>?) {
        val action = pendingAction
        if (action != null) {
            getColorPairs().k(getColorOptions(action, selection))
        }
    }

    private fun getFontsDir(context: Context): File {
        val file = File(context.filesDir, "Fonts")
        file.mkdirs()
        return file
    }

    private fun getPublicFontsDir(): File {
        // This reads from public external storage and needs storage access on the device.
        val externalStorageDirectory = Environment.getExternalStorageDirectory()
        val file = File(externalStorageDirectory, "PostWrap")
        return File(file, "Fonts")
    }

    private fun setGraphicOnImages(poster: Poster, graphic: Graphic) {
        poster.node
            .filterIsInstance<ImageNode>()
            .forEach {
                it.graphic = graphic
            }
    }

    /**
     * Every descendant is hidden first, then the direct children are set to inactive. Only one
     * direct child ends up active: the last text child if there is one, otherwise the child chosen
     * by b8.l_2.D.
     */
    private fun setSelectionModes(node: Node) {
        for (child in node) {
            child.selectionMode = Mode.HIDDEN
        }
        node.children.forEach {
            it.selectionMode = Mode.INACTIVE
        }
        val lastText = node.children.lastOrNull { it is TextNode }
        if (lastText != null) {
            lastText.selectionMode = Mode.ACTIVE
        } else {
            b8.l_2.D(node.children)?.selectionMode = Mode.ACTIVE
        }
    }

    /**
     * The prompt shows at most once, and only when fewer than 15 fonts exist and this session has
     * changed fonts more times than that count. For example, with 10 fonts it shows on the 11th
     * change.
     */
    private fun countFontChange() {
        fontChangeCount++
        val count = FontManager.count
        if (!repository.fontPromptShown() && count < 15 && fontChangeCount > count) {
            getFontPrompt().k(Unit)
            repository.setFontPromptShown(true)
        }
    }

    override fun createPoster(index: Int) {
        // Index 0 keeps the current seed color; any other index becomes the new seed.
        if (index != 0) {
            repository.setSeedColor(index)
        }
        setMode(EditorMode.EDIT)
        togglePendingAction(RandomizeAction.RANDOMIZE_COLOR)
    }

    override fun createTextNode(text: String) {
        val parent = selectionBox?.node ?: repository.nodes().root()
        NodeAdder.addText(
            TextNode(parent, text, TextDefaults.forText(text)),
            parent,
            repository.bounds(),
            this::drawPoster
        )
    }

    override fun createImageNode(uri: Uri) {
        val parent = selectionBox?.node ?: repository.nodes().root()
        val path = uri.toString()
        NodeAdder.addImage(
            ImageNode(parent, path, graphic),
            parent,
            uri,
            repository.bounds(),
            this::drawPoster
        )
    }

    override fun setSelectionListener(value: AddNodeItem.Type) {
        val parent = selectionBox?.node ?: repository.nodes().root()
        when (value) {
            AddNodeItem.Type.TEXT -> getAddTextEvent().k(Unit)
            AddNodeItem.Type.IMAGE -> getPickImageEvent().k(Unit)
            AddNodeItem.Type.RECTANGLE -> {
                NodeAdder.addShape(RectangleNode(parent), parent, repository.bounds()) {
                    drawPoster()
                }
            }
            AddNodeItem.Type.ROUND_RECTANGLE -> {
                // All eight radii are the same value, because Android's rounded-rect arrays hold
                // an x and y pair for each of the four corners.
                NodeAdder.addShape(RectangleNode(parent), parent, repository.bounds()) { rectangle ->
                    val node = rectangle as RectangleNode
                    val radius = node.cornerRadius()
                    node.cornerRadii = floatArrayOf(
                        radius, radius, radius, radius,
                        radius, radius, radius, radius
                    )
                    drawPoster()
                }
            }
            AddNodeItem.Type.CIRCLE -> {
                NodeAdder.addShape(CircleNode(parent), parent, repository.bounds()) {
                    drawPoster()
                }
            }
            else -> {
            }
        }
    }

    /**
     * Shows the snackbar once the user has not rated, more than a day (86,400,000 ms) has passed
     * since first launch, and more than 10 exports have happened. The export count is then reset,
     * so the next prompt needs 10 more exports.
     */
    override fun isRecoverable(): Boolean {
        var shown = false
        if (!repository.isRated()
            && repository.millisSinceFirstLaunch() > 86400000L
            && repository.exportCount() > 10
        ) {
            getSnackbar().k(Unit)
            repository.setExportCount(0)
            shown = true
        }
        return shown
    }

    /**
     * Choosing the open action again closes its option list; choosing a different action opens
     * that action's options instead.
     */
    override fun togglePendingAction(type: RandomizeAction) {
        if (type == pendingAction) {
            getColorPairs().k(emptyList())
            pendingAction = null
        } else {
            getColorPairs().k(getColorOptions(type, selectionBox))
        }
    }

    /**
     * This sets the viewport size and also creates addNodeTool. That must happen before findTool,
     * setMode or executeTool read it.
     */
    override fun moveItem(width: Int, height: Int) {
        val size = Poster.Size(width, height)
        repository.setViewportSize(size)
        addNodeTool = AddNodeTool(R.id.action_add_node)
    }

    /**
     * Fonts are copied only when the public folder exists, but the migration is marked done either
     * way, so it runs at most once.
     */
    override fun migrateFonts() {
        if (!repository.fontsMigrated()) {
            scope.launch {
                val source = getPublicFontsDir()
                if (source.exists()) {
                    val application = getApplication<Application>()
                    FileUtils.copyDir(source, getFontsDir(application))
                    loadFonts()
                }
                repository.setFontsMigrated(true)
            }
        }
    }

    override fun drawPoster() {
        // Skip while the previous draw is still running
        if (drawJob?.isCompleted == false) {
            Logger.debug("DesignViewModel", "Poster Draw skipped")
        } else {
            drawJob = scope.launch {
                withContext(Dispatchers.Default) {
                    Logger.debug("DesignViewModel", "Poster Draw started")
                    val store = repository.nodes()
                    // The first draw builds the poster from the template when the node store has
                    // nothing in it yet.
                    if (!store.isInitialized()) {
                        createFromTemplate()
                    }
                    repository.publish(store.root())
                    Logger.debug("DesignViewModel", "Poster Draw ended")
                }
            }
        }
    }

    override fun randomize(action: RandomizeAction, value: Int, source: RandomizeSource?) {
        Logger.debug("DesignViewModel", "Randomize " + action.name + "/" + value + "/" + selectionBox)
        // The hint fires exactly on the 20th randomize of this view model, and only if it was
        // never shown before.
        if (++randomizeCount == 20 && !repository.randomizeHintShown()) {
            togglePendingAction(action)
            repository.setRandomizeHintShown(true)
        }
        val pending = pendingAction
        // Switching to a different randomize action while another one's options are open moves the
        // options over to the new action.
        if (pending != null && pending != action) {
            togglePendingAction(action)
        }
        if (action == RandomizeAction.RANDOMIZE_COLOR) {
            getSelectedIndex().k(value)
        } else if (action == RandomizeAction.RANDOMIZE_FONT) {
            countFontChange()
        }
        // Color randomizes leave the loading state alone; every other action clears it right away.
        if (action != RandomizeAction.RANDOMIZE_COLOR) {
            isLoading().k(false)
        }
        scope.launch {
            nodeEventChannel.send(
                RandomizeCommand(
                    repository.nodes().root(),
                    selectionBox?.node,
                    randomizer,
                    action,
                    value,
                    source
                )
            )
            // Analytics are logged only for this sentinel value.
            if (value == -10101) {
                Analytics.logEvent(
                    ActionNameMapper.eventName(action),
                    bundleOf("node" to NodeTypeNames.nameOf(selectionBox?.node))
                )
            }
            if (action == RandomizeAction.RANDOMIZE_EFFECT) {
                overlayController.onRandomized(value, selectionBox)
            }
        }
    }

    override fun saveToGallery(copy: Boolean) {
        if (repository.canWriteStorage()) {
            Logger.breadcrumb("Saving poster to gallery: " + copy)
            var poster = repository.currentPoster()
            // When copy is true a copy is saved, so changing flushMode does not alter the poster
            // being edited.
            if (copy) {
                poster = poster?.copy()
            }
            if (poster != null) {
                poster.node
                    .filterIsInstance<ImageNode>()
                    .forEach {
                        it.flushMode = Node.FlushMode.LAYOUT
                    }
                GallerySaver.save(poster, getApplication<Application>(), copy)
            }
        }
    }

    override fun executeTool(id: Int) {
        // The file name gets a random suffix from 0 to 9999998, so names can repeat.
        val name = "PW" + RandomSource.get().nextInt(9999999)
        val poster = Poster(
            repository.nodes().root(),
            repository.posterSize(),
            repository.bounds(),
            repository.background()
        )
        // The inverse scale turns the export back into poster-size pixels: a scale of 2 exports at
        // 0.5.
        val scale: Float = 1 / repository.scale()
        when (id) {
            saveTool.id -> {
                val job = exportJob
                // Only one save runs at a time
                if (job == null || job.isCompleted) {
                    poster.node
                        .filterIsInstance<ImageNode>()
                        .forEach {
                            it.flushMode = Node.FlushMode.LAYOUT
                        }
                    exportJob = scope.launch {
                        if (repository.canWriteStorage()) {
                            // The export count goes up only when storage can be written.
                            repository.setExportCount(repository.exportCount() + 1)
                            saveTool.save(
                                poster,
                                "Postwrap",
                                name,
                                scale,
                                getApplication<Application>(),
                                saveShareChannel
                            )
                        }
                    }
                }
            }
            shareTool.id -> {
                // Unlike save, share increments the export count before it launches and does not
                // stop parallel shares from running.
                repository.setExportCount(repository.exportCount() + 1)
                scope.launch {
                    poster.node
                        .filterIsInstance<ImageNode>()
                        .forEach {
                            it.flushMode = Node.FlushMode.LAYOUT
                        }
                    shareTool.share(
                        null,
                        poster,
                        "Postwrap",
                        name,
                        scale,
                        getApplication<Application>(),
                        repository.shareText(),
                        saveShareChannel
                    )
                }
            }
            selectionTool.id -> {
                val box = selectionTool.selection()
                // The selection change is sent as an undoable render of the current root node.
                renderSelection(ActionType.UNDOABLE)
                selectionBoxCurrent().k(Selection(box))
                getSelectionApplied().k(Unit)
            }
            undoTool.id -> {
                scope.launch {
                    // The undone node is sent as TRANSIENT so that it does not go back into the
                    // undo history.
                    val node = undoTool.undo()
                    repository.nodes().update(node)
                    nodeEventChannel.send(RenderRequest(node, ActionType.TRANSIENT))
                    getUndoneNode().k(node)
                    menuEventChannel.send(Unit)
                }
            }
            colorTool.id -> {
                getSelectedIndex().k(colorTool.color())
            }
            addNodeTool.menuId -> {
                togglePendingAction(RandomizeAction.ADD_NODE)
            }
        }
    }

    override fun generatePoster(
        text: List<String>?,
        imageUrls: List<PosterImage>?,
        path: String?,
        size: Poster.Size?
    ) {
        Logger.debug("DesignViewModel", "Saving inputs to memory")
        setMode(EditorMode.VIEW)
        val editorContent: EditorContent
        // A saved poster file takes priority over text and image input. Its image nodes get the
        // shared graphic, and it is treated as already loaded.
        if (path != null && File(path).exists()) {
            val poster = GalleryStore(getApplication<Application>()).load(File(path))
            setGraphicOnImages(poster, graphic)
            loadedFromFile = true
            val node = poster.node
            editorContent = EditorContent.PosterContent(poster)
            repository.nodes().setRoot(node)
            setSize(poster.size.width, poster.size.height)
        } else {
            val content = EditorContent.TextContent(
                text ?: emptyList(),
                imageUrls ?: emptyList(),
                size ?: Poster.Size(600, 800)
            )
            editorContent = content
            // With no text given, the demo strings are shuffled and used in their place.
            if (content.texts.isEmpty()) {
                val stringArray = getApplication<Application>()
                    .resources
                    .getStringArray(R.array.productDemo)
                content.texts = b8.l_2.b(b8.l_2.G(b8.d_2.q(stringArray), Random))
            }
            applySize(content.size)
        }
        repository.setInput(editorContent)
    }

    /**
     * This behaves as a back press. It returns false only in EXIT mode, where the caller should
     * handle back itself. Each press moves out one level: EDIT closes the open options first, then
     * packs the box and returns to VIEW.
     */
    override fun hasChanges(): Boolean {
        var handled = true
        when (getMode()) {
            EditorMode.VIEW -> setMode(EditorMode.EXIT)
            EditorMode.EXIT -> handled = false
            EditorMode.EDIT -> {
                isLoading().k(false)
                if (pendingAction != null) {
                    pendingAction = null
                    getColorPairs().k(emptyList())
                } else {
                    selectionBox?.pack()
                    setMode(EditorMode.VIEW)
                }
            }
            EditorMode.PICK_COLOR, EditorMode.COLOR_SELECTOR -> setMode(EditorMode.EDIT)
        }
        return handled
    }

    /**
     * Every mode change clears pendingAction. The change event carries the previous and new modes,
     * and editorMode is assigned only after the event is emitted.
     */
    override fun setMode(value: EditorMode) {
        when (value) {
            EditorMode.VIEW, EditorMode.EXIT -> {
                saveTool.setVisible(true)
                shareTool.setVisible(true)
                selectionTool.setVisible(false)
                colorTool.setVisible(false)
                undoTool.setVisible(false)
                addNodeTool.setVisible(false)
                pendingAction = null
                selectionBox = null
                overlayController.clear()
            }
            EditorMode.EDIT -> {
                // Entering EDIT marks the poster as loaded, so redo from then on randomizes the
                // current nodes instead of rebuilding from the template.
                loadedFromFile = true
                repository.nodes().markEditing()
                saveTool.setVisible(false)
                shareTool.setVisible(false)
                selectionTool.setVisible(true)
                addNodeTool.setVisible(true)
                colorTool.setVisible(true)
                undoTool.setVisible(true)
                pendingAction = null
                val node = repository.nodes().root()
                setSelectionModes(node)
                // The undo history starts over from the root as it is when editing begins.
                undoHistory.reset(node)
            }
            EditorMode.PICK_COLOR -> {
                saveTool.setVisible(false)
                shareTool.setVisible(false)
                selectionTool.setVisible(false)
                addNodeTool.setVisible(false)
                colorTool.setVisible(false)
                undoTool.setVisible(false)
                pendingAction = null
                getColorPairs().k(emptyList())
                overlayController.clear()
            }
            EditorMode.COLOR_SELECTOR -> {
                saveTool.setVisible(false)
                shareTool.setVisible(false)
                selectionTool.setVisible(false)
                addNodeTool.setVisible(false)
                undoTool.setVisible(false)
                pendingAction = null
                overlayController.clear()
            }
            else -> {
            }
        }
        getModeChange().k(Pair(editorMode, value))
        editorMode = value
    }

    /**
     * When nothing has been drawn yet, a loaded poster is re-randomized on a copy, one step after
     * another (layout, then font, then color), and the copy becomes the new root; otherwise the
     * poster is built from the template.
     */
    override fun redo() {
        if (repository.nodes().lastDrawn() == null) {
            if (loadedFromFile) {
                val node = repository.nodes().root().copy() as Node
                val layout = RandomizeCommand(node, null, randomizer, RandomizeAction.RANDOMIZE_LAYOUT).node
                val font = RandomizeCommand(layout, null, randomizer, RandomizeAction.RANDOMIZE_FONT).node
                val color = RandomizeCommand(font, null, randomizer, RandomizeAction.RANDOMIZE_COLOR).node
                repository.nodes().setRoot(color)
            } else {
                createFromTemplate()
            }
        }
        drawPoster()
    }

    override fun onResume() {
        // If the font prompt was already seen, the user is shown a migration prompt instead, and
        // migration is marked done so neither shows again.
        if (!repository.fontsMigrated() && repository.fontPromptShown()) {
            getMigrationPrompt().k(Unit)
            repository.setFontsMigrated(true)
        }
    }

    override fun setSize(width: Int, height: Int) {
        val size = Poster.Size(width, height)
        repository.setPosterSize(size)
        repository.applyPosterSize()
    }

    override fun onCleared() {
        super.onCleared()
        // Cancelling the parent job stops all channel consumers and any running draws and exports.
        viewModelJob.cancel()
    }

    private fun applySize(size: Poster.Size) {
        setSize(size.width, size.height)
    }

    override fun getCurrentNode(): Node {
        return repository.nodes().root()
    }

    override fun redrawIfPending() {
        if (repository.nodes().pendingChange() != null) {
            drawPoster()
        }
    }

    override fun getAddTextEvent(): z_2<Unit> {
        return addTextRequests
    }

    /**
     * Returns whether the tool with this id is visible; unknown ids return false.
     */
    override fun removeAt(id: Int): Boolean {
        val tool = findTool(id)
        return tool?.isVisible ?: false
    }

    override fun getBitmap(): z_2<Bitmap> {
        return repository.bitmap()
    }

    override fun getSelectedIndex(): z_2<Int> {
        return selectedColor
    }

    override fun getItems(): z_2<List<Item>> {
        return overlayItems
    }

    override fun getInvalidateMenu(): z_2<Unit> {
        return menuInvalidation
    }

    override fun getModeChange(): z_2<Pair<EditorMode, EditorMode>> {
        return modeChanges
    }

    override fun selectionBoxCurrent(): z_2<Selection> {
        return selectionEvents
    }

    override fun getColorPairs(): z_2<List<EnumItem<Any, Any>>> {
        return randomizeItems
    }

    override fun getPickImageEvent(): z_2<Unit> {
        return imagePickRequests
    }

    override fun isSaving(): z_2<Boolean> {
        return savingState
    }

    override fun onIntroShown() {
        repository.setIntroShown(true)
    }

    override fun getShareIntent(): z_2<Intent> {
        return shareIntents
    }

    override fun getUndoneNode(): z_2<Node> {
        return undoneNodes
    }

    override fun getFontPrompt(): z_2<Unit> {
        return fontPromptEvent
    }

    override fun setColor(color: Int) {
        scope.launch {
            nodeEventChannel.send(
                RandomizeCommand(
                    repository.nodes().root(),
                    selectionBox?.node,
                    randomizer,
                    RandomizeAction.RANDOMIZE_COLOR,
                    color
                )
            )
        }
    }

    override fun canRandomizeColor(): z_2<Boolean> {
        return colorAvailable
    }

    override fun isLoading(): z_2<Boolean> {
        return loadingState
    }

    override fun canRandomizeEffect(): z_2<Boolean> {
        return effectAvailable
    }

    override fun canRandomizeFont(): z_2<Boolean> {
        return fontAvailable
    }

    override fun getMigrationPrompt(): z_2<Unit> {
        return migrationPromptEvent
    }

    override fun loadFonts() {
        val application = getApplication<Application>()
        repository.loadFonts(application)
    }

    override fun canRandomizeLayout(): z_2<Boolean> {
        return layoutAvailable
    }

    override fun getSnackbar(): z_2<Unit> {
        return recover
    }

    override fun getPosterSize(): LiveData<Poster.Size> {
        return posterSizes
    }

    override fun getMode(): EditorMode {
        return editorMode
    }

    override fun getSelectionApplied(): z_2<Unit> {
        return selectionAppliedEvent
    }

    override fun observeSelectionBox(selectionBoxChannel: Channel<Selection>) {
        scope.launch {
            // The old box is packed before it is replaced. Tool states and open options are then
            // recomputed for the new box, in that order.
            selectionBoxChannel.consumeEach { event ->
                selectionBox?.pack()
                selectionBox = event.box
                Logger.debug("DesignViewModel", "current box - " + selectionBox)
                updateSelectionTools(selectionBox)
                updateToolStates(selectionBox)
                applyPendingRandomize(selectionBox)
                overlayController.refresh(selectionBox)
            }
        }
    }

    override fun setItemVisible(id: Int, visible: Boolean) {
        overlayController.setChecked(id, visible, selectionBox)
    }

    override fun renderSelection(type: ActionType) {
        scope.launch {
            nodeEventChannel.send(RenderRequest(getCurrentNode(), type))
        }
    }
}
