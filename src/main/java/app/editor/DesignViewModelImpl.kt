/*
 * Runs the poster editor screen. It holds the editor mode, the current selection box and the
 * toolbar tools, and turns user actions into node changes that the repository draws. Edits go into
 * an unbounded node channel whose one consumer, started in init, records undoable nodes, replaces
 * the current history node and starts a draw. Menu invalidations and save/share results have their
 * own channels, each drained on the main dispatcher. Results reach the UI through the LiveData
 * fields returned by the getters at the end. setScreenSize must run before setMode, because
 * setMode touches the lateinit add-node tool.
 */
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
import androidx.lifecycle.MutableLiveData
import app.analytics.ActionNameMapper
import app.analytics.NodeTypeNames
import com.telvelio.postwrap.R
import com.cytavel.data.data.Mode
import com.cytavel.data.data.Node
import com.cytavel.data.files.Poster
import com.cytavel.data.image.ImageNode
import com.cytavel.data.shape.CircleNode
import com.cytavel.data.shape.RectangleNode
import com.cytavel.data.text.FontManager
import com.cytavel.data.text.TextNode
import common.SingleLiveEvent
import app.actions.ActionType
import app.actions.NodeAction
import app.poster.export.SaveResult
import app.poster.export.SaveStatus
import app.poster.export.SaveTool
import app.poster.export.ShareTool
import font.download.copyDirectory
import app.gallery.saveToGallery
import app.gallery.GalleryStore
import app.image.ImageLoader
import java.io.File
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.tracking.AnalyticsTracker
import app.tracking.Logger
import app.panel.item.EffectControl
import app.panel.item.VisibilityItem
import app.panel.item.EnumItem
import app.panel.item.Item
import app.panel.item.addImage
import app.panel.item.addShape
import app.panel.item.addText
import app.panel.item.EffectHandler
import app.panel.item.ItemType
import app.randomize.RandomizeAction
import app.randomize.RandomizeCommand
import app.randomize.RandomizeState
import app.randomize.TemplateApplier
import app.selection2.NodeWithType
import app.selection.Selection
import app.selection.SelectionBox
import poster.cornerRadius
import app.poster.editor.PosterRepository
import poster.template.TemplateFactory
import app.overlay.ColorOverlay
import app.overlay.GhostOverlay
import app.overlay.Overlay
import app.overlay.UndoHistory
import app.overlay.UndoOverlay
import common.isLetterSpacingAllowed
import kotlinx.coroutines.flow.Flow

/**
 * The repository holds the node history, sizes, canvas and persisted flags. templateDecider builds
 * new posters from the editor state. graphic loads images and reports palettes. randomizer is
 * passed into every RandomizeCommand.
 */
@SuppressLint("CheckResult")
class DesignViewModelImpl constructor(
    private val repository: PosterRepository,
    private val templateDecider: TemplateFactory,
    private val graphic: ImageLoader,
    private val randomizer: TemplateApplier,
    application: Application
) : AndroidViewModel(application), PosterEditor {

    /**
     * Set when a poster is read from a file and again on every switch to EDIT mode. redo reads it
     * to choose between randomizing a copy of the current node and building a fresh template
     * poster.
     */
    private var loadedFromFile = false
    /**
     * The last save job launched by executeTool. A new save starts only when this is null or
     * completed.
     */
    private var exportJob: Job? = null
    /**
     * The option panel that is open now, or null when none is open. getRandomizeOptions sets it
     * only when the options list is non-empty. Mode changes and handleBack clear it.
     */
    private var pendingAction: RandomizeAction? = null
    /**
     * The latest box received in observeSelectionBox, or null when nothing is selected. New nodes
     * and randomizes target its node, falling back to the current history node.
     */
    private var selectionBox: SelectionBox<*>? = null
    private lateinit var addNodeTool: VisibilityItem
    /**
     * Counts font randomizes made through this view model. countFontChange compares it with the
     * number of installed fonts.
     */
    private var fontChangeCount = 0
    /**
     * Pre-incremented in randomize, so only the 20th call can open the first-time panel.
     */
    private var randomizeCount = 0
    /**
     * Shared by drawPoster and the node-event consumer. A draw requested while this job is still
     * running is dropped instead of queued.
     */
    private var drawJob: Job? = null
    private val density: Float =
        application.resources.displayMetrics.density

    /**
     * Unlimited capacity means send never suspends. The single consumer in init applies node
     * changes one at a time, in the order they were sent.
     */
    private val nodeEventChannel = Channel<NodeAction>(Channel.UNLIMITED)
    private val menuEventChannel = Channel<Unit>(Channel.UNLIMITED)
    private val saveShareChannel = Channel<SaveResult>(Channel.UNLIMITED)

    /**
     * Each tool is keyed by its menu id. findTool and executeTool dispatch on these ids.
     */
    private val saveTool = SaveTool(R.id.menu_save)
    private val shareTool = ShareTool(R.id.menu_share)
    private val selectionTool = GhostOverlay(
        R.id.menu_copy,
        density
    )
    private val colorTool = ColorOverlay(R.id.menu_set_color)
    /**
     * Shared with undoTool. The node consumer pushes undoable nodes into it, and setMode(EDIT)
     * hands it the current node through setPending.
     */
    private val undoHistory = UndoHistory()
    private val undoTool = UndoOverlay(
        R.id.menu_undo,
        undoHistory
    )

    private var viewModelJob = Job()
    /**
     * All coroutines here run on the main thread under viewModelJob. Cancelling that job in
     * onCleared stops the three channel consumers, the selection collector and any running draw or
     * save.
     */
    private val scope = CoroutineScope(Dispatchers.Main + viewModelJob)

    /**
     * Its liveState is exposed through getEffectControls. It is refreshed after every node change
     * and selection change.
     */
    private val overlayController = EffectHandler()

    /**
     * The consumers read LiveData fields declared below this block. That works because launching
     * on Dispatchers.Main dispatches each coroutine body rather than running it during
     * construction.
     */
    init {
        scope.launch {
            nodeEventChannel.consumeEach { event ->
                val node = event.node
                // Only undoable actions enter the undo history and trigger a menu refresh.
                // Transient sends, such as the one from the undo tool, only replace the current
                // node.
                if (event.type == ActionType.UNDOABLE) {
                    undoHistory.push(node)
                    getInvalidateMenu().value = Unit
                }
                // The change replaces the current history entry rather than pushing a new one, so
                // randomizing does not grow the redo/undo history held by the repository.
                repository.history.replaceCurrent(node)
                overlayController.refresh(selectionBox)
                // A poster draw that is still pending draws the current node, which makes this
                // publish redundant
                if (drawJob?.isCompleted == false) {
                    Logger.debug("DesignViewModel", "Publish Draw skipped")
                } else {
                    // The draw reads getCurrent when it runs, so it draws the node just stored by
                    // replaceCurrent.
                    drawJob = scope.launch {
                        Logger.debug("DesignViewModel", "Publish Draw started")
                        repository.drawNode(repository.history.getCurrent())
                        Logger.debug("DesignViewModel", "Publish Draw ended")
                    }
                }
            }
        }
        scope.launch {
            // Lets suspend functions such as updateSelectionTools request a menu refresh, which is
            // then applied on the main thread.
            menuEventChannel.consumeEach {
                Logger.debug("DesignViewModel", "Menu Invalidation Consuming now...")
                getInvalidateMenu().value = Unit
            }
        }
        scope.launch {
            saveShareChannel.consumeEach { event ->
                Logger.debug("DesignViewModel", "Save/Share Tool Consuming now... " + event.status)
                // RUNNING and FAILURE only toggle the saving flag. Any other status is ignored.
                when (event.status) {
                    SaveStatus.RUNNING -> isSaving().value = true
                    SaveStatus.FAILURE -> isSaving().value = false
                    SaveStatus.SUCCESS -> {
                        isSaving().value = false
                        getShareIntent().value = event.intent
                        // This must run before dirty is cleared, because saveToGallery writes only
                        // while the repository is dirty. Swapping the two lines would skip the
                        // gallery entry.
                        saveToGallery(false)
                        repository.dirty = false
                    }
                    else -> {
                    }
                }
            }
        }
        // Each palette the loader reports, a set of color ints, is passed to the repository to
        // update the colors it may use.
        graphic.setPaletteListener { it: Set<Int> ->
            Logger.info("DesignViewModel", "Update palette color = " + it.size)
            repository.canUseColors(it)
        }
    }

    private val savingState = MutableLiveData<Boolean>()
    private val selectionAppliedEvent = MutableLiveData<Unit>()
    private val menuInvalidation = MutableLiveData<Unit>()
    private val selectionEvents = MutableLiveData<Selection>()
    private val undoneNodes = MutableLiveData<Node>()
    /**
     * Created as a SingleLiveEvent, as are the image-pick, add-text and rate-prompt fields below.
     * The rest are plain MutableLiveData.
     */
    private val shareIntents: MutableLiveData<Intent> = SingleLiveEvent()
    /**
     * This is the repository's own LiveData, not a copy, so size changes made through setSize
     * appear here.
     */
    private val posterSizes: LiveData<Poster.Size> = repository.sizeLiveData
    private val modeChanges = MutableLiveData<Pair<EditorMode, EditorMode>>()
    private val colorSelectorVisible = MutableLiveData<Boolean>()
    private val selectedColor = MutableLiveData<Int>()
    private val randomizeItems = MutableLiveData<List<Item<*, *>>>()
    private val fontPromptEvent = MutableLiveData<Unit>()
    private val migrationPromptEvent = MutableLiveData<Unit>()
    private val layoutAvailable = MutableLiveData<Boolean>()
    private val fontAvailable = MutableLiveData<Boolean>()
    private val colorAvailable = MutableLiveData<Boolean>()
    private val effectAvailable = MutableLiveData<Boolean>()
    private val overlayItems: MutableLiveData<List<EffectControl>> = overlayController.liveState
    private val imagePickRequests: MutableLiveData<Unit> = SingleLiveEvent()
    private val addTextRequests: MutableLiveData<Unit> = SingleLiveEvent()
    private val ratePrompt: MutableLiveData<Unit> = SingleLiveEvent()
    /**
     * Starts as VIEW. setMode publishes the old/new pair before overwriting this field.
     */
    private var editorMode = EditorMode.VIEW

    /**
     * Picks a template from the repository state and lets it adjust the poster size. setSize
     * stores that size and initializes the canvas. The root node is then created over a rectangle
     * of that size scaled by repository.scaleFactor and pushed as the current history entry.
     */
    private fun createFromTemplate() {
        val template = templateDecider.decide(repository.state)
        val size = template.adjustSize(repository.size)
        setSize(size.width, size.height)
        val (width, height) = repository.size.times(repository.scaleFactor)
        val node = template.createNode(RectF(0.0f, 0.0f, width.toFloat(), height.toFloat()))
        repository.history.push(node)
    }

    /**
     * Besides returning the options, this records the action as pending. An empty list leaves
     * pendingAction null, so an action with nothing to offer never counts as an open panel.
     */
    private fun getRandomizeOptions(
        type: RandomizeAction,
        selection: SelectionBox<*>?
    ): List<Item<*, *>> {
        val items = when (type) {
            RandomizeAction.RANDOMIZE_LAYOUT -> repository.getContextOptions(selection)
            RandomizeAction.RANDOMIZE_FONT -> repository.getFontOptions(selection)
            RandomizeAction.RANDOMIZE_COLOR -> repository.getColorOptions(selection)
            RandomizeAction.RANDOMIZE_EFFECT -> repository.getToolbarItems(selection)
            RandomizeAction.ADD_NODE -> repository.getShapeTools()
        }
        pendingAction = if (items.isEmpty()) null else type
        return items
    }

    private fun findTool(id: Int): Overlay? {
        return when (id) {
            saveTool.id -> saveTool
            shareTool.id -> shareTool
            selectionTool.id -> selectionTool
            undoTool.id -> undoTool
            colorTool.id -> colorTool
            // addNodeTool is lateinit and only assigned in setScreenSize, so any id lookup made before
            // setScreenSize runs throws instead of returning null.
            addNodeTool.id -> addNodeTool
            else -> null
        }
    }

    /**
     * Each randomize button is enabled exactly when the repository offers at least one option of
     * that kind for the given selection. A null selection is passed straight through.
     */
    private fun updateToolStates(selection: SelectionBox<*>?) {
        canRandomizeLayout().value = repository.getContextOptions(selection).isNotEmpty()
        canRandomizeFont().value = repository.getFontOptions(selection).isNotEmpty()
        canRandomizeColor().value = repository.getColorOptions(selection).isNotEmpty()
        canRandomizeEffect().value = repository.getToolbarItems(selection).isNotEmpty()
    }

    /**
     * The color and copy tools are pointed at the new selection. The menu refresh is queued on the
     * unbounded channel, so the send does not wait.
     */
    private suspend fun updateSelectionTools(selection: SelectionBox<*>?) {
        selectionTool.node = selection
        colorTool.node = selection
        menuEventChannel.send(Unit)
    }

    /**
     * Reloads the open panel's options for the new selection. If the new selection offers none,
     * pendingAction becomes null and the panel empties.
     */
    private fun applyPendingRandomize(selection: SelectionBox<*>?) {
        val action = pendingAction
        if (action != null) {
            getOptionItems().value = getRandomizeOptions(action, selection)
        }
    }

    /**
     * Creates the app-private font folder on demand. It is the target of the font migration.
     */
    private fun getFontsDir(context: Context): File {
        val file = File(context.filesDir, "Fonts")
        file.mkdirs()
        return file
    }

    /**
     * The folder is not created here. migrateFonts checks that it exists before copying from it.
     */
    private fun getPublicFontsDir(): File {
        val externalStorageDirectory = Environment.getExternalStorageDirectory()
        val file = File(externalStorageDirectory, "PostWrap")
        return File(file, "Fonts")
    }

    /**
     * Iterates the poster's nodes and gives every image node the shared loader. Posters read from
     * a file need it before they can be drawn.
     */
    private fun setGraphicOnImages(poster: Poster, graphic: ImageLoader) {
        poster.node
            .filterIsInstance<ImageNode>()
            .forEach {
                it.graphic = graphic
            }
    }

    /**
     * Every descendant is hidden first, then the direct children are set to inactive. Only one
     * direct child ends up active: the last text child if there is one, otherwise the child chosen
     * by lastOrNull().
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
            node.children.lastOrNull()?.selectionMode = Mode.ACTIVE
        }
    }

    /**
     * Example: with 12 installed fonts, the 13th font randomize shows the add-fonts prompt,
     * provided it was never shown before. With 15 or more fonts it never appears. The persisted
     * flag limits it to one showing.
     */
    private fun countFontChange() {
        fontChangeCount++
        val count = FontManager.getCount()
        if (!repository.isAddFontsDialogShown() && count < 15 && fontChangeCount > count) {
            getAddFontsPrompt().value = Unit
            repository.setAddFontsDialogShown(true)
        }
    }

    /**
     * setMode(EDIT) resets pendingAction to null first. The toggle that follows therefore always
     * opens the color options instead of closing them.
     */
    override fun applyPickedColor(color: Int) {
        // Color 0 keeps the current seed color; any other color becomes the new seed.
        if (color != 0) {
            repository.saveColor(color)
        }
        setMode(EditorMode.EDIT)
        togglePendingAction(RandomizeAction.RANDOMIZE_COLOR)
    }

    override fun createTextNode(text: String) {
        // New text goes under the selected node, or under the poster root when nothing is
        // selected. addText receives drawPoster as its callback.
        val parent = selectionBox?.node ?: repository.history.getCurrent()
        TextNode(parent, text, isLetterSpacingAllowed(text)).addText(
            parent,
            repository.screenSize,
            this::drawPoster
        )
    }

    override fun createImageNode(uri: Uri) {
        val parent = selectionBox?.node ?: repository.history.getCurrent()
        // The URI's string form is stored on the node as its path, and the URI itself is passed on
        // to addImage.
        val path = uri.toString()
        ImageNode(parent, path, graphic).addImage(
            parent,
            uri,
            repository.screenSize,
            this::drawPoster
        )
    }

    override fun addNode(type: EnumItem.ShapeType) {
        val parent = selectionBox?.node ?: repository.history.getCurrent()
        // TEXT and IMAGE only raise UI events. The nodes are built later through createTextNode or
        // createImageNode once the user supplies text or picks an image.
        when (type) {
            EnumItem.ShapeType.TEXT -> getAddTextEvent().value = Unit
            EnumItem.ShapeType.IMAGE -> getPickImageEvent().value = Unit
            EnumItem.ShapeType.RECTANGLE -> {
                RectangleNode(parent).addShape(parent, repository.screenSize) {
                    drawPoster()
                }
            }
            EnumItem.ShapeType.ROUND_RECTANGLE -> {
                RectangleNode(parent).addShape(parent, repository.screenSize) { rectangle ->
                    val node = rectangle as RectangleNode
                    val radius = cornerRadius(node)
                    // The same radius derived from the node fills all eight entries of the array,
                    // so every corner is rounded equally.
                    node.cornerRadii = floatArrayOf(
                        radius, radius, radius, radius,
                        radius, radius, radius, radius
                    )
                    drawPoster()
                }
            }
            EnumItem.ShapeType.CIRCLE -> {
                CircleNode(parent).addShape(parent, repository.screenSize) {
                    drawPoster()
                }
            }
            else -> {
            }
        }
    }

    /**
     * Shows the rate prompt once the user has not rated, more than a day (86,400,000 ms) has passed
     * since first launch, and more than 10 exports have happened. The export count is then reset,
     * so the next prompt needs 10 more exports.
     */
    override fun showRatePromptIfDue(): Boolean {
        var shown = false
        if (!repository.isAppRated()
            && repository.getTimeSinceInstall() > 86400000L
            && repository.getShareCount() > 10
        ) {
            getRatePrompt().value = Unit
            repository.setShareCount(0)
            shown = true
        }
        return shown
    }

    /**
     * Picking the open action again closes the panel. Any other action loads its options, which
     * replaces the open panel or, with no options, closes it.
     */
    override fun togglePendingAction(type: RandomizeAction) {
        if (type == pendingAction) {
            getOptionItems().value = emptyList()
            pendingAction = null
        } else {
            getOptionItems().value = getRandomizeOptions(type, selectionBox)
        }
    }

    override fun setScreenSize(width: Int, height: Int) {
        val size = Poster.Size(width, height)
        repository.screenSize = size
        // Each call replaces the add-node tool with a new instance. Any visibility set on the
        // previous instance is not carried over.
        addNodeTool = VisibilityItem(R.id.menu_add_node)
    }

    override fun migrateFonts() {
        // Runs only while the migration flag is unset. The flag is set even when the public folder
        // is missing, so the check happens once.
        if (!repository.isFontsMigrationDialogShown()) {
            scope.launch {
                val source = getPublicFontsDir()
                if (source.exists()) {
                    val application = getApplication<Application>()
                    // The copy runs on the IO dispatcher. The fonts are reloaded back on the main
                    // thread afterwards so the copied files are picked up.
                    withContext(Dispatchers.IO) { copyDirectory(source, getFontsDir(application)) }
                    loadFonts()
                }
                repository.setFontsMigrationDialogShown(true)
            }
        }
    }

    override fun drawPoster() {
        // Skip while the previous draw is still running
        if (drawJob?.isCompleted == false) {
            Logger.debug("DesignViewModel", "Poster Draw skipped")
        } else {
            // The draw runs on the Default dispatcher. When the history is empty, the first draw
            // builds the poster from a template before drawing it.
            drawJob = scope.launch {
                withContext(Dispatchers.Default) {
                    Logger.debug("DesignViewModel", "Poster Draw started")
                    val store = repository.history
                    if (!store.hasCurrent()) {
                        createFromTemplate()
                    }
                    repository.drawNode(store.getCurrent())
                    Logger.debug("DesignViewModel", "Poster Draw ended")
                }
            }
        }
    }

    override fun randomize(action: RandomizeAction, value: Int, source: ItemType?) {
        Logger.debug("DesignViewModel", "Randomize " + action.name + "/" + value + "/" + selectionBox)
        // Because of the pre-increment, only the 20th randomize can auto-open the panel, and the
        // persisted flag makes that happen at most once. The toggle sets pendingAction to this
        // action, so the check just below does nothing that time.
        if (++randomizeCount == 20 && !repository.isPanelShownForFirstTime()) {
            togglePendingAction(action)
            repository.setFirstTimePanelShown(true)
        }
        val pending = pendingAction
        // An open panel for a different action is switched to this action's options. No panel
        // stays closed.
        if (pending != null && pending != action) {
            togglePendingAction(action)
        }
        // For color randomizes, the value is published as the selected color unless it equals
        // -10101.
        if (action == RandomizeAction.RANDOMIZE_COLOR && value != -10101) {
            getSelectedColor().value = value
        } else if (action == RandomizeAction.RANDOMIZE_FONT) {
            countFontChange()
        }
        // Color randomizes leave the color selector alone; every other action clears it right away.
        if (action != RandomizeAction.RANDOMIZE_COLOR) {
            isColorSelectorVisible().value = false
        }
        scope.launch {
            // The command captures the current node and the selection at launch time. The
            // randomizer applies the given value and source when the command is executed.
            val command = RandomizeCommand(
                    repository.history.getCurrent(),
                    selectionBox?.node,
                    randomizer,
                    action,
                    value,
                    source
                )
            // Run here, so the shadow handle below follows the effect the command applied.
            nodeEventChannel.send(NodeWithType(command.execute(), command.undoType))
            // An analytics event is sent only when value equals -10101. It is tagged with the
            // selected node's type name, or "none" when nothing is selected.
            if (value == -10101) {
                AnalyticsTracker.track(
                    ActionNameMapper.toAnalyticsName(action),
                    bundleOf("node" to (selectionBox?.node?.let(NodeTypeNames::nodeTypeName) ?: "none"))
                )
            }
            // The effect overlay is moved to the effect index held in RandomizeState, for the same
            // selection that was randomized.
            if (action == RandomizeAction.RANDOMIZE_EFFECT) {
                overlayController.updateEffect(RandomizeState.effectIndex, selectionBox)
            }
        }
    }

    override fun saveToGallery(copy: Boolean) {
        // Does nothing for an unchanged poster. With copy true, the gallery gets a copy of the
        // poster instead of the repository's instance. Image nodes are switched to LAYOUT flushing
        // before the write.
        if (repository.dirty) {
            Logger.debugDefaultTag("Saving poster to gallery: " + copy)
            var poster = repository.createPoster()
            if (copy) {
                poster = poster?.copy()
            }
            if (poster != null) {
                poster.node
                    .filterIsInstance<ImageNode>()
                    .forEach {
                        it.flushMode = Node.FlushMode.LAYOUT
                    }
                poster.saveToGallery(getApplication<Application>(), copy)
            }
        }
    }

    override fun executeTool(id: Int) {
        // The export name is "PW" followed by a random number from 0 to 9999998.
        val name = "PW" + Random.nextInt(9999999)
        // The poster is rebuilt from the current node on every call, including calls for tools
        // that do not export.
        val poster = Poster(
            repository.history.getCurrent(),
            repository.size,
            repository.screenSize,
            repository.format
        )
        // The export scale undoes the canvas scaling. For example, a scaleFactor of 2 gives 0.5.
        val scale: Float = 1 / repository.scaleFactor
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
                        // Dirtiness is checked inside the job. A clean poster starts no save and
                        // does not raise the share count.
                        if (repository.dirty) {
                            repository.setShareCount(repository.getShareCount() + 1)
                            saveTool.executeAsync(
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
                // Unlike a save, a share always raises the share count and runs whether or not the
                // poster changed.
                repository.setShareCount(repository.getShareCount() + 1)
                scope.launch {
                    poster.node
                        .filterIsInstance<ImageNode>()
                        .forEach {
                            it.flushMode = Node.FlushMode.LAYOUT
                        }
                    shareTool.executeAsync(
                        null,
                        poster,
                        "Postwrap",
                        name,
                        scale,
                        getApplication<Application>(),
                        repository.fileProviderAuthority,
                        saveShareChannel
                    )
                }
            }
            selectionTool.id -> {
                // The selection tool makes an offset copy of the selected node. The current node
                // is then re-sent as an undoable change, and the copy is published as the new
                // selection.
                val box = selectionTool.createOffsetCopy()
                renderSelection(ActionType.UNDOABLE)
                selectionBoxCurrent().value = Selection(box)
                getSelectionApplied().value = Unit
            }
            undoTool.id -> {
                scope.launch {
                    // The undo result is sent as TRANSIENT so that the consumer does not push it
                    // back into undoHistory. The consumer stores it as current again and redraws.
                    val node = undoTool.undo()
                    repository.history.replaceCurrent(node)
                    nodeEventChannel.send(NodeWithType(node, ActionType.TRANSIENT))
                    getUndoneNode().value = node
                    menuEventChannel.send(Unit)
                }
            }
            colorTool.id -> {
                // Publishes the color the color tool reports as the selected color.
                getSelectedColor().value = colorTool.getColor()
            }
            addNodeTool.id -> {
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
        // An existing file path takes priority. The saved poster becomes the current history node,
        // and its stored size replaces any size passed in.
        if (path != null && File(path).exists()) {
            val poster = GalleryStore(getApplication<Application>()).readPoster(File(path))
            setGraphicOnImages(poster, graphic)
            loadedFromFile = true
            val node = poster.node
            editorContent = EditorContent.PosterContent(poster)
            repository.history.push(node)
            setSize(poster.size.width, poster.size.height)
        } else {
            // Without a file, no node is pushed. The first drawPoster builds one through
            // createFromTemplate from this content. Missing texts or images become empty lists,
            // and a missing size becomes 600 by 800.
            val content = EditorContent.TextContent(
                text ?: emptyList(),
                imageUrls ?: emptyList(),
                size ?: Poster.Size(600, 800)
            )
            editorContent = content
            if (content.texts.isEmpty()) {
                val stringArray = getApplication<Application>()
                    .resources
                    .getStringArray(R.array.productDemo)
                // When no text is given, the demo strings from resources are used in random order.
                content.texts = stringArray.toList().shuffled(Random).toList()
            }
            applySize(content.posterSize)
        }
        // The state is stored last. createFromTemplate reads it on the first draw.
        repository.state = editorContent
    }

    /**
     * Back is reported as handled in every mode except EXIT. From VIEW the first back only
     * switches to EXIT, so a second back is needed to leave. In EDIT, an open panel is closed
     * before the selection is packed and the mode returns to VIEW.
     */
    override fun handleBack(): Boolean {
        var handled = true
        when (getMode()) {
            EditorMode.VIEW -> setMode(EditorMode.EXIT)
            EditorMode.EXIT -> handled = false
            EditorMode.EDIT -> {
                isColorSelectorVisible().value = false
                if (pendingAction != null) {
                    pendingAction = null
                    getOptionItems().value = emptyList()
                } else {
                    selectionBox?.pack()
                    setMode(EditorMode.VIEW)
                }
            }
            EditorMode.PICK_COLOR, EditorMode.COLOR_SELECTOR -> setMode(EditorMode.EDIT)
        }
        return handled
    }

    override fun setMode(value: EditorMode) {
        when (value) {
            // VIEW and EXIT show only save and share. They also drop the selection box and reset
            // the effect overlay.
            EditorMode.VIEW, EditorMode.EXIT -> {
                saveTool.setVisible(true)
                shareTool.setVisible(true)
                selectionTool.setVisible(false)
                colorTool.setVisible(false)
                undoTool.setVisible(false)
                addNodeTool.setVisible(false)
                pendingAction = null
                selectionBox = null
                overlayController.reset()
            }
            EditorMode.EDIT -> {
                // Entering EDIT marks the poster as edited, so redo then randomizes the current
                // node instead of building a new template. The redo stack is cleared as well.
                loadedFromFile = true
                repository.history.clearRedoStack()
                saveTool.setVisible(false)
                shareTool.setVisible(false)
                selectionTool.setVisible(true)
                addNodeTool.setVisible(true)
                colorTool.setVisible(true)
                undoTool.setVisible(true)
                pendingAction = null
                val node = repository.history.getCurrent()
                // Sets up which children are active, and marks the current node as pending in the
                // undo history.
                setSelectionModes(node)
                undoHistory.setPending(node)
            }
            EditorMode.PICK_COLOR -> {
                saveTool.setVisible(false)
                shareTool.setVisible(false)
                selectionTool.setVisible(false)
                addNodeTool.setVisible(false)
                colorTool.setVisible(false)
                undoTool.setVisible(false)
                pendingAction = null
                getOptionItems().value = emptyList()
                overlayController.reset()
            }
            // Unlike PICK_COLOR, this branch leaves the color tool's visibility and the option
            // items unchanged.
            EditorMode.COLOR_SELECTOR -> {
                saveTool.setVisible(false)
                shareTool.setVisible(false)
                selectionTool.setVisible(false)
                addNodeTool.setVisible(false)
                undoTool.setVisible(false)
                pendingAction = null
                overlayController.reset()
            }
            else -> {
            }
        }
        // Observers receive the previous and the new mode. The field is updated only after that
        // value is published.
        getModeChange().value = Pair(editorMode, value)
        editorMode = value
    }

    override fun redo() {
        // When there is nothing to redo, a new variant is pushed instead. An edited or loaded
        // poster gets a copy passed through the layout, font and color commands in turn, each
        // command's node feeding the next. Otherwise a new template poster is built.
        if (repository.history.redo() == null) {
            if (loadedFromFile) {
                val node = repository.history.getCurrent().copy()
                val layout = RandomizeCommand(node, null, randomizer, RandomizeAction.RANDOMIZE_LAYOUT).node
                val font = RandomizeCommand(layout, null, randomizer, RandomizeAction.RANDOMIZE_FONT).node
                val color = RandomizeCommand(font, null, randomizer, RandomizeAction.RANDOMIZE_COLOR).node
                repository.history.push(color)
            } else {
                createFromTemplate()
            }
        }
        // Draws in every case, including after a plain redo step.
        drawPoster()
    }

    override fun checkFontMigrationPrompt() {
        // The migration prompt appears only after the add-fonts prompt has been shown, and only
        // once, because of the persisted flag.
        if (!repository.isFontsMigrationDialogShown() && repository.isAddFontsDialogShown()) {
            getMigrationPrompt().value = Unit
            repository.setFontsMigrationDialogShown(true)
        }
    }

    override fun setSize(width: Int, height: Int) {
        val size = Poster.Size(width, height)
        // The size is stored before initCanvas runs, so the canvas is built for the new size.
        repository.size = size
        repository.initCanvas()
    }

    override fun onCleared() {
        super.onCleared()
        viewModelJob.cancel()
    }

    private fun applySize(size: Poster.Size) {
        setSize(size.width, size.height)
    }

    override fun getCurrentNode(): Node {
        return repository.history.getCurrent()
    }

    override fun undo() {
        // Draws only when the history actually stepped back.
        if (repository.history.undo() != null) {
            drawPoster()
        }
    }

    override fun getAddTextEvent(): MutableLiveData<Unit> {
        return addTextRequests
    }

    override fun isToolVisible(id: Int): Boolean {
        val tool = findTool(id)
        // Ids that match no tool report not visible.
        return tool?.isVisible() ?: false
    }

    override fun getBitmap(): MutableLiveData<Bitmap> {
        return repository.bitmapLiveData
    }

    override fun getSelectedColor(): MutableLiveData<Int> {
        return selectedColor
    }

    override fun getEffectControls(): MutableLiveData<List<EffectControl>> {
        return overlayItems
    }

    override fun getInvalidateMenu(): MutableLiveData<Unit> {
        return menuInvalidation
    }

    override fun getModeChange(): MutableLiveData<Pair<EditorMode, EditorMode>> {
        return modeChanges
    }

    override fun selectionBoxCurrent(): MutableLiveData<Selection> {
        return selectionEvents
    }

    override fun getOptionItems(): MutableLiveData<List<Item<*, *>>> {
        return randomizeItems
    }

    override fun getPickImageEvent(): MutableLiveData<Unit> {
        return imagePickRequests
    }

    override fun isSaving(): MutableLiveData<Boolean> {
        return savingState
    }

    override fun onAppRated() {
        repository.setAppRated(true)
    }

    override fun getShareIntent(): MutableLiveData<Intent> {
        return shareIntents
    }

    override fun getUndoneNode(): MutableLiveData<Node> {
        return undoneNodes
    }

    override fun getAddFontsPrompt(): MutableLiveData<Unit> {
        return fontPromptEvent
    }

    override fun setColor(color: Int) {
        scope.launch {
            nodeEventChannel.send(
                RandomizeCommand(
                    repository.history.getCurrent(),
                    selectionBox?.node,
                    randomizer,
                    RandomizeAction.RANDOMIZE_COLOR,
                    color
                )
            )
        }
    }

    override fun canRandomizeColor(): MutableLiveData<Boolean> {
        return colorAvailable
    }

    override fun isColorSelectorVisible(): MutableLiveData<Boolean> {
        return colorSelectorVisible
    }

    override fun canRandomizeEffect(): MutableLiveData<Boolean> {
        return effectAvailable
    }

    override fun canRandomizeFont(): MutableLiveData<Boolean> {
        return fontAvailable
    }

    override fun getMigrationPrompt(): MutableLiveData<Unit> {
        return migrationPromptEvent
    }

    /**
     * Loads fonts through the repository using the application context. migrateFonts calls this
     * after copying fonts.
     */
    override fun loadFonts() {
        val application = getApplication<Application>()
        repository.loadFonts(application)
    }

    override fun canRandomizeLayout(): MutableLiveData<Boolean> {
        return layoutAvailable
    }

    override fun getRatePrompt(): MutableLiveData<Unit> {
        return ratePrompt
    }

    override fun getPosterSize(): LiveData<Poster.Size> {
        return posterSizes
    }

    override fun getMode(): EditorMode {
        return editorMode
    }

    override fun getSelectionApplied(): MutableLiveData<Unit> {
        return selectionAppliedEvent
    }

    /**
     * For each selection event, the previous box is packed before the new one is stored. Then the
     * tools, the randomize availability, the open panel's options and the effect overlay are
     * updated, in that order, on the main thread.
     */
    override fun observeSelectionBox(selectionBoxChannel: Flow<Selection>) {
        scope.launch {
            selectionBoxChannel.collect { event ->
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

    override fun setEffectSelected(id: Int, selected: Boolean) {
        // Applies the effect control with this id to the current selection, which may be null.
        overlayController.applyControlHandle(id, selected, selectionBox)
    }

    /**
     * Re-sends the unchanged current node. With UNDOABLE, that snapshot enters undoHistory, and in
     * every case the consumer refreshes the overlay and redraws.
     */
    override fun renderSelection(type: ActionType) {
        scope.launch {
            nodeEventChannel.send(NodeWithType(getCurrentNode(), type))
        }
    }
}
