/*
 * Drives the poster design screen: it inflates the layout, wires the designer view, randomize
 * buttons, palette panel and colour selector to an injected PosterEditor, and renders what that
 * editor publishes through LiveData. Setup runs once, after the poster view's first global layout,
 * when its measured size is known; only then are observers attached and the first poster loaded
 * from saved state or from the launching intent. User input flows into the editor as clicks,
 * swipes, pinches and menu tools. Editor events come back as mode changes, dialogs, permission
 * requests and share intents. The editor also decides back handling, and it loads fonts on start
 * and autosaves on stop.
 */
package com.cytavel.postwrap.design.ui

import app.actions.ActionType
import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Shader
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.cytavel.data.files.Poster
import com.cytavel.data.text.TextNode
import com.cytavel.fonts.ui.add.AddFontsActivity
import com.cytavel.pikolo.listeners.SimpleColorSelectionListener
import com.telvelio.postwrap.R
import com.cytavel.postwrap.design.databinding.FragmentDesignBinding
import com.cytavel.postwrap.design.ui.panel.TogglePanelButton
import com.cytavel.postwrap.design.ui.views.DesignerView
import com.cytavel.postwrap.design.ui.views.PageDotsView
import app.ui.back.ParentFragment
import app.ui.back.BaseActivity
import com.telvelio.postwrap.settings.SettingsActivity
import dialogs.FontMigrationDialog
import dialogs.newFontMigrationDialog
import dialogs.showAddFontsDialog
import drawables.PatternDrawable
import com.cytavel.postwrap.design.ui.ColorPickHint
import app.editor.EditorMode
import app.editor.PosterEditor
import app.ui.isVisible
import app.ui.observeNonNull
import app.ui.setTextOrHide
import app.ui.setVisible
import app.design.gesture.SwipeGestureListener
import app.design.gesture.ScaleGestureListener
import app.panel.item.DefaultItem
import app.panel.item.EnumItem
import app.panel.item.FontItem
import app.panel.item.IntItem
import app.panel.item.Item
import app.panel.item.NoneItem
import app.panel.item.PanelAdapter
import palette.PanelSpacing
import app.panel.item.PlaceholderItem
import app.panel.item.ResourceItem
import app.panel.item.ValueItem
import app.storage.requestStoragePermission
import app.storage.showExplanationForStoragePermission
import photopick.PhotoPicker
import app.picker.PixelPicker
import app.randomize.RandomizeAction
import app.selection2.SelectionListener
import app.gallery.GalleryStore
import app.tracking.AnalyticsTracker
import app.tracking.Logger
import app.dialog.TextDialogFragment
import app.editor.PosterImage
import java.io.File
import javax.inject.Inject

/**
 * Acts as the listener for almost everything on screen: designer swipes and pinches, selection
 * types, panel item clicks, button clicks and long clicks, and toggle changes all arrive here and
 * are forwarded to the view model.
 */
class DesignFragment : ParentFragment(), SwipeGestureListener.SwipeListener, View.OnClickListener,
    ScaleGestureListener.Listener, SelectionListener, PanelAdapter.ItemListener,
    View.OnLongClickListener, TogglePanelButton.OnCheckedChangeListener {

    /**
     * Injected editor that holds all poster state; the fragment only forwards input to it and
     * observes its LiveData, so it must be injected before any lifecycle callback reads it.
     */
    @Inject
    lateinit var viewModel: PosterEditor
    /**
     * Set when a share intent is launched and cleared in onResume, so the rate prompt check runs
     * once, on the first resume after the user comes back from sharing.
     */
    private var awaitingResult = false
    private var _binding: FragmentDesignBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws a
     * NullPointerException from the !! on the cleared backing field.
     */
    private val binding get() = _binding!!

    /**
     * Registered as a field initializer so registration happens before the fragment is created,
     * which the Activity Result API requires; a cancelled pick gives a null uri, which is not
     * granted and is ignored by setPhotoFromUri.
     */
    private val openDocumentLauncher = registerForActivityResult(
        ActivityResultContracts.OpenDocument()
    ) { uri ->
        // Drafts keep the uri, so the read grant must outlive this process.
        uri?.let { requireContext().contentResolver.takePersistableUriPermission(it, Intent.FLAG_GRANT_READ_URI_PERMISSION) }
        setPhotoFromUri(uri)
    }

    /**
     * Alternative picker path used by PhotoPicker; unlike the open-document path it takes no
     * persistable grant and only forwards the uri.
     */
    private val getContentLauncher = registerForActivityResult(
        ActivityResultContracts.GetContent()
    ) { uri -> setPhotoFromUri(uri) }

    /**
     * Save and share use separate permission launchers so each result callback knows which tool to
     * run once permission is granted.
     */
    private val saveRequestLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted -> onSavePermissionResult(granted) }

    private val shareRequestLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted -> onSharePermissionResult(granted) }

    /**
     * Permission result for font migration: a grant starts migrateFonts, and a denial does
     * nothing.
     */
    private val fontMigrationLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted -> onMigrateFontsResult(granted) }

    /**
     * Page position shown by the dots, kept in the range 1 to PageDotsView.DOTS by the swipe
     * handlers.
     */
    private var currentPage = 1

    private fun initShadowToggle() {
        binding.btnShadow.setDrawable(R.drawable.ic_shadow)
        // The fragment receives the toggle's checked changes in onCheckedChanged, where the shadow
        // button's id is matched.
        binding.btnShadow.onCheckedChangeListener = this
    }

    private fun observeColorSelector() {
        val button = binding.colorSelector
        // The selector button's colour and its visibility both follow the view model, so mode
        // changes elsewhere can show or hide it.
        viewModel.getSelectedColor().observeNonNull(viewLifecycleOwner, button::setColor)
        viewModel.isColorSelectorVisible().observeNonNull(viewLifecycleOwner) { visible ->
            binding.colorSelector.setVisible(visible)
        }
    }

    private fun observePalettePanel() {
        // The panel adapter reports clicks back to this fragment through onItemClick.
        val adapter = PanelAdapter(this)
        binding.palettePanel.layoutManager = LinearLayoutManager(
            context,
            RecyclerView.HORIZONTAL,
            false
        )
        binding.palettePanel.addItemDecoration(PanelSpacing(context, 5))
        // Item change animations are turned off, so resubmitted lists swap in place without
        // animating.
        binding.palettePanel.itemAnimator = null
        binding.palettePanel.adapter = adapter
        viewModel.getOptionItems().observeNonNull(viewLifecycleOwner) { pair ->
            binding.palettePanel.setVisible(!pair.isEmpty())
            adapter.submitList(pair)
        }
    }

    private fun observeButtonVisibility() {
        // Each randomize button is shown only while the view model reports that kind of
        // randomization is possible.
        viewModel.canRandomizeLayout().observeNonNull(viewLifecycleOwner) { visible ->
            binding.btnLayout.setVisible(visible)
        }
        viewModel.canRandomizeFont().observeNonNull(viewLifecycleOwner) { visible ->
            binding.btnFont.setVisible(visible)
        }
        viewModel.canRandomizeColor().observeNonNull(viewLifecycleOwner) { visible ->
            binding.btnColor.setVisible(visible)
        }
        viewModel.canRandomizeEffect().observeNonNull(viewLifecycleOwner) { visible ->
            binding.btnEffect.setVisible(visible)
        }
    }

    private fun observeDesignerState() {
        // Hands the designer view's selection flow to the view model, which in turn publishes the
        // applied selection, the current box and nodes restored by undo back to the view.
        viewModel.observeSelectionBox(binding.designerView.getSelectionFlow())
        viewModel.getSelectionApplied().observeNonNull(viewLifecycleOwner) { binding.designerView.invalidate() }
        // Only emissions with a non-null box reach the designer view; a null box leaves the last
        // box drawn.
        viewModel.selectionBoxCurrent().observeNonNull(viewLifecycleOwner) { pair -> pair.box?.let(binding.designerView::onBoxChanged) }
        // A node restored by undo is added back to the designer view so it can be edited again.
        viewModel.getUndoneNode().observeNonNull(viewLifecycleOwner) { node -> binding.designerView.addNode(node) }
    }

    private fun onPosterSizeChanged(size: Poster.Size?) {
        // A null size is ignored. For a size of 1080 by 1350, the pair is destructured, the
        // designer view is resized to 1080 x 1350, and then the poster is redrawn at that size.
        size?.let { (width, height) ->
            Logger.debugDefaultTag("PosterSize changed to $width:$height")
            binding.designerView.setSize(width, height)
            viewModel.drawPoster()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The binding is kept until onDestroyView clears it, so views are not held after the view
        // is gone.
        _binding = FragmentDesignBinding.inflate(inflater, container, false)
        return binding.root
    }

    private fun onShareIntent(it: Intent?) {
        // A null intent reaches this method because observeShareIntent uses plain observe, not
        // observeNonNull.
        if (it == null) {
            // The toast appears only when the rate prompt is not due. Otherwise the rate prompt
            // shows without a message.
            if (!viewModel.showRatePromptIfDue()) {
                Toast.makeText(requireContext(), getString(R.string.no_result), Toast.LENGTH_SHORT).show()
            }
        } else {
            // Set before launching so that onResume, which runs when the user returns from the
            // share target, can offer the rate prompt.
            awaitingResult = true
            activity?.startActivity(it)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The up button is handled by the view model, and its result is returned instead of
            // falling through to super.
            android.R.id.home -> return viewModel.handleBack()
            R.id.menu_save -> {
                AnalyticsTracker.track("click_save")
                // Save and share go through the permission helper; when the permission request
                // finishes, onSavePermissionResult or onSharePermissionResult runs the same tool
                // if it was granted.
                requestStoragePermission(saveRequestLauncher) {
                    viewModel.executeTool(R.id.menu_save)
                }
            }
            R.id.menu_share -> {
                AnalyticsTracker.track("click_share")
                requestStoragePermission(shareRequestLauncher) {
                    viewModel.executeTool(R.id.menu_share)
                }
            }
            R.id.menu_copy -> {
                AnalyticsTracker.trackItem("click_tool", "copy")
                viewModel.executeTool(R.id.menu_copy)
            }
            R.id.menu_undo -> {
                AnalyticsTracker.trackItem("click_tool", "undo")
                viewModel.executeTool(R.id.menu_undo)
            }
            R.id.menu_set_color -> {
                AnalyticsTracker.trackItem("click_tool", "set_color")
                viewModel.executeTool(R.id.menu_set_color)
            }
            R.id.menu_add_node -> {
                AnalyticsTracker.trackItem("click_tool", "add_node")
                viewModel.executeTool(R.id.menu_add_node)
            }
            R.id.menu_settings -> openSettings()
        }
        // Every case except home falls through here, so super still sees each item.
        return super.onOptionsItemSelected(item)
    }

    private fun openSettings() {
        val context = requireContext()
        startActivity(Intent(context, SettingsActivity::class.java))
    }

    private fun openAddFonts() {
        startActivity(Intent(requireContext(), AddFontsActivity::class.java))
    }

    private fun onSavePermissionResult(granted: Boolean) {
        if (granted) {
            viewModel.executeTool(R.id.menu_save)
        } else {
            // A denied save or share does not run the tool; it only shows the storage permission
            // explanation.
            showExplanationForStoragePermission()
        }
    }

    private fun onSharePermissionResult(granted: Boolean) {
        if (granted) {
            viewModel.executeTool(R.id.menu_share)
        } else {
            showExplanationForStoragePermission()
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // Runs after each invalidateOptionsMenu, so tool visibility follows the view model's
        // current state; items missing from the inflated menu are skipped.
        menu.findItem(R.id.menu_save)?.run {
            isVisible = viewModel.isToolVisible(R.id.menu_save)
        }
        menu.findItem(R.id.menu_share)?.run {
            isVisible = viewModel.isToolVisible(R.id.menu_share)
        }
        menu.findItem(R.id.menu_copy)?.run {
            isVisible = viewModel.isToolVisible(R.id.menu_copy)
        }
        menu.findItem(R.id.menu_undo)?.run {
            isVisible = viewModel.isToolVisible(R.id.menu_undo)
        }
        menu.findItem(R.id.menu_set_color)?.run {
            // Set colour is shown only when the tool is allowed and the on-screen colour selector
            // is visible, so it tracks COLOR_SELECTOR mode via the menu invalidation in
            // onItemClick and observeModeChanges.
            isVisible = viewModel.isToolVisible(R.id.menu_set_color) && binding.colorSelector.isVisible()
        }
        menu.findItem(R.id.menu_add_node)?.run {
            isVisible = viewModel.isToolVisible(R.id.menu_add_node)
        }
    }

    override fun onResume() {
        super.onResume()
        // Only a resume that follows a launched share intent triggers the rate prompt check, and
        // the flag is cleared first so this happens once.
        if (awaitingResult) {
            awaitingResult = false
            viewModel.showRatePromptIfDue()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val context = requireContext()
        // Stores the autosave file path under the same key the launching intent uses, so
        // loadInitialPoster can reopen the autosaved poster after the fragment is recreated.
        outState.putString("INPUT_POSTER_PATH", GalleryStore(context).getAutosaveFile().path)
    }

    override fun onStart() {
        super.onStart()
        // Fonts are reloaded on each start, which covers fonts added in another activity such as
        // the add fonts screen.
        viewModel.loadFonts()
    }

    override fun onStop() {
        super.onStop()
        // The poster is written to the gallery every time the fragment stops.
        viewModel.saveToGallery(true)
    }

    override fun onItemClick(item: Item<*, *>) {
        // Maps each panel item type to an editor action: values, fonts, colours and resources
        // randomize layout, font, colour and effect with the chosen value, and enum items add a
        // new node of that kind.
        when (item) {
            is ValueItem -> {
                // Layout items carry both a value and its type, and both are passed so the layout
                // randomization uses that exact choice.
                viewModel.randomize(
                    RandomizeAction.RANDOMIZE_LAYOUT,
                    item.value.value,
                    item.value.type
                )
            }
            is FontItem -> viewModel.randomize(RandomizeAction.RANDOMIZE_FONT, item.value)
            is IntItem -> viewModel.randomize(RandomizeAction.RANDOMIZE_COLOR, item.value)
            is PlaceholderItem -> {
                openAddFonts()
            }
            is DefaultItem -> {
                // Toggles between COLOR_SELECTOR and EDIT; from any mode other than COLOR_SELECTOR
                // it goes to COLOR_SELECTOR, then the menu is rebuilt so set colour visibility
                // follows the selector.
                viewModel.setMode(if (viewModel.getMode() == EditorMode.COLOR_SELECTOR) EditorMode.EDIT else EditorMode.COLOR_SELECTOR)
                activity?.invalidateOptionsMenu()
            }
            is NoneItem -> {
                // Enters pixel picking; the picker itself is built in observeModeChanges when the
                // mode change arrives.
                viewModel.setMode(EditorMode.PICK_COLOR)
            }
            is ResourceItem -> viewModel.randomize(
                RandomizeAction.RANDOMIZE_EFFECT,
                item.value
            )
            is EnumItem -> {
                AnalyticsTracker.trackItem("add_node", item.value.name)
                viewModel.addNode(item.value)
            }
        }
    }

    override fun <T, E> notifyWith(item: T, execution: (E) -> Unit) {
        // Only TextNode items open a dialog; the dialog is pre-filled with the node's text, and
        // the confirmed text is passed back to the caller's execution callback cast to E; other
        // item types are ignored.
        parentFragmentManager.let {
            when (item) {
                is TextNode -> {
                    TextDialogFragment().apply {
                        text = item.text
                        listener = object : TextDialogFragment.Listener {
                            override fun onImeUri(uri: Uri) {
                                AnalyticsTracker.trackItem("add_node", "gboard")
                                // Image content committed from the keyboard becomes an image node
                                // instead of text.
                                viewModel.createImageNode(uri)
                            }

                            override fun onTextConfirmed(text: String) {
                                execution(text as E)
                            }
                        }
                    }.show(it, "TextDialog")
                }
            }
        }
    }

    override fun onSwipeForward() {
        AnalyticsTracker.track("swipe_forward_poster")
        viewModel.redo()
        // The page counter is clamped at the top: with currentPage already at DOTS, a forward
        // swipe increments it to DOTS + 1, then resets it to DOTS, while redo is still sent.
        currentPage++
        if (currentPage > PageDotsView.DOTS) currentPage = PageDotsView.DOTS
        binding.pageDots.setCurrentDot(currentPage)
    }

    override fun onSwipeBackward() {
        AnalyticsTracker.track("swipe_backward_poster")
        viewModel.undo()
        // Clamped at the bottom the same way: a backward swipe on page 1 still sends undo, but the
        // dot stays on 1.
        currentPage--
        if (currentPage < 1) currentPage = 1
        binding.pageDots.setCurrentDot(currentPage)
    }

    override fun onTypeChosen(type: ActionType) {
        viewModel.renderSelection(type)
    }

    override fun onScaleChanged(width: Int, height: Int) {
        // Shows the live size while pinching, for example "1080 x 1350".
        binding.hintView.setTextOrHide("$width x $height")
    }

    /**
     * The size is committed to the view model when the pinch ends, and the size hint is cleared.
     */
    override fun onScaleEnd(width: Int, height: Int) {
        viewModel.setSize(width, height)
        // An empty string is passed to clear the hint once the size has been committed.
        binding.hintView.setTextOrHide("")
    }

    override fun onClick(v: View) {
        // A short click on a randomize button randomizes that aspect with no chosen value, unlike
        // panel item clicks, which pass one.
        when (v.id) {
            R.id.btn_edit -> viewModel.setMode(EditorMode.EDIT)
            R.id.btn_layout -> viewModel.randomize(RandomizeAction.RANDOMIZE_LAYOUT)
            R.id.btn_font -> viewModel.randomize(RandomizeAction.RANDOMIZE_FONT)
            R.id.btn_color -> viewModel.randomize(RandomizeAction.RANDOMIZE_COLOR)
            R.id.btn_effect -> viewModel.randomize(RandomizeAction.RANDOMIZE_EFFECT)
        }
    }

    override fun onLongClick(v: View): Boolean {
        when (v.id) {
            R.id.btn_layout -> viewModel.togglePendingAction(RandomizeAction.RANDOMIZE_LAYOUT)
            R.id.btn_font -> viewModel.togglePendingAction(RandomizeAction.RANDOMIZE_FONT)
            R.id.btn_color -> viewModel.togglePendingAction(RandomizeAction.RANDOMIZE_COLOR)
            R.id.btn_effect -> viewModel.togglePendingAction(RandomizeAction.RANDOMIZE_EFFECT)
        }
        // Always returns true, so the long press is consumed and no click follows it.
        return true
    }

    override fun onCheckedChanged(
        view: TogglePanelButton,
        isChecked: Boolean,
    ) {
        when (view.id) {
            // Only the shadow toggle is matched; the button's view id is passed as the effect id,
            // matching the control ids used in observeShadowFilters.
            binding.btnShadow.id -> {
                AnalyticsTracker.track("click_effect_control", bundleOf("item_name" to "shadow"))
                viewModel.setEffectSelected(view.id, isChecked)
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Listeners and the background are set here, before layout; everything that depends on the
        // poster view's size waits for the global layout callback below.
        setHasOptionsMenu(true)
        setPatternBackground()
        setupListeners()
        initShadowToggle()
        val posterView: View = binding.posterView
        // The poster's measured size is needed before anything can be laid out on it.
        posterView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The listener removes itself on the first call, so this setup block runs once per
                // view.
                posterView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                // Size, bitmap and mode observers are attached before the screen size is passed
                // and the poster is generated, so the first poster emissions already have
                // observers.
                observePosterSize()
                observeBitmapPreview()
                observeModeChanges()
                viewModel.setScreenSize(binding.posterView.width, binding.posterView.height)
                loadInitialPoster(savedInstanceState)
                observePalettePanel()
                observeProgress()
                observeColorSelector()
                observeButtonVisibility()
                observeDesignerState()
                observeMenuInvalidation()
                observeShareIntent()
                observeAddFontsPrompt()
                observeFontMigration()
                observeShadowFilters()
                observeImagePick()
                observeTextDialog()
                observeRateAppRequest()
                // Without write storage permission the view model only checks whether to prompt
                // for font migration; with it, migration starts directly.
                if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    viewModel.checkFontMigrationPrompt()
                } else {
                    viewModel.migrateFonts()
                }
            }
        })
    }

    private fun observeShadowFilters() {
        viewModel.getEffectControls().observeNonNull(viewLifecycleOwner) { controls ->
            if (controls.isEmpty()) {
                binding.btnShadow.setVisible(false)
            } else {
                controls.forEach { control ->
                    val buttonId = control.id
                    val visible = control.show
                    val selected = control.isSelected
                    // Each control's id is looked up in the fragment's view, and ids with no
                    // matching TogglePanelButton are skipped by the null-safe calls.
                    val button = view?.findViewById<TogglePanelButton>(buttonId)
                    button?.setVisible(visible)
                    button?.markAsSelected = selected
                }
            }
        }
    }

    private fun observeFontMigration() {
        viewModel.getMigrationPrompt().observeNonNull(viewLifecycleOwner) {
            // The dialog's confirm asks for write storage permission; migration itself runs later
            // in onMigrateFontsResult, and only when the permission is granted.
            val dialog = newFontMigrationDialog(object : FontMigrationDialog.Callback {
                override fun onConfirm() {
                    fontMigrationLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                }
            })
            dialog.show(childFragmentManager, "fontMigrationDialog")
        }
    }

    private fun onMigrateFontsResult(granted: Boolean) {
        if (granted) {
            viewModel.migrateFonts()
        }
    }

    private fun observeMenuInvalidation() {
        // Lets the view model force onPrepareOptionsMenu to run again.
        viewModel.getInvalidateMenu().observeNonNull(viewLifecycleOwner) { activity?.invalidateOptionsMenu() }
    }

    private fun observeModeChanges() {
        // The view model publishes old and new mode as a pair; only the new mode decides what the
        // screen shows, and the old one is only logged.
        viewModel.getModeChange().observeNonNull(viewLifecycleOwner) { (old, mode) ->
            Logger.debugDefaultTag("Mode changed from $old to $mode")
            when (mode) {
                // View mode shows only the edit button, hides the tools, palette and selector,
                // clears the home indicator and resets the page dots.
                EditorMode.VIEW -> {
                    binding.btnEdit.visibility = View.VISIBLE
                    setToolButtonsEnabled(false)
                    binding.palettePanel.visibility = View.GONE
                    binding.colorSelector.visibility = View.GONE
                    (requireActivity() as BaseActivity).supportActionBar?.setHomeAsUpIndicator(null)
                    binding.designerView.mode = DesignerView.DesignMode.VIEW
                    binding.pageDots.reset()
                }
                EditorMode.EDIT -> {
                    binding.btnEdit.visibility = View.GONE
                    setToolButtonsEnabled(true)
                    binding.designerView.setVisible(true)
                    // Edit mode turns off the drawing cache enabled during colour picking and
                    // re-adds the current node so the designer view has something selected to
                    // edit.
                    binding.posterView.isDrawingCacheEnabled = false
                    binding.colorView.setVisible(false)
                    binding.colorSelector.visibility = View.GONE
                    (requireActivity() as BaseActivity).supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_done)
                    binding.designerView.mode = DesignerView.DesignMode.EDIT
                    binding.designerView.addNode(viewModel.getCurrentNode())
                    binding.pageDots.show()
                }
                EditorMode.PICK_COLOR -> {
                    setToolButtonsEnabled(false)
                    binding.designerView.setVisible(false)
                    binding.colorSelector.visibility = View.GONE
                    // Captured by both picker callbacks below: each pick updates it, and lifting
                    // the finger commits it. If no pick callback ran before the finger lifts, the
                    // initial 0 is what is sent.
                    var pickedColor = 0

                    // The drawing cache is turned on only while picking and turned off again when
                    // edit mode starts.
                    binding.posterView.isDrawingCacheEnabled = true
                    val picker = PixelPicker(binding.posterView, object : PixelPicker.ColorListener {
                        override fun onColorPicked(color: Int) {
                            Logger.debugDefaultTag("Color selected = $color")
                            // The colour view previews the colour under the finger by tinting its
                            // background.
                            binding.colorView.background.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
                            pickedColor = color
                        }
                    })
                    val hint = ColorPickHint(requireContext(), binding.posterView)
                    // The hint is hidden on the first touch down, in onDown below.
                    hint.show()
                    picker.touchListener = object : PixelPicker.TouchListener {
                        override fun onDown(motionEvent: MotionEvent) {
                            binding.colorView.setVisible(true)
                            hint.hide()
                        }

                        override fun onUp(motionEvent: MotionEvent) {
                            // Lifting the finger commits the last picked colour and restores the
                            // poster view's alpha and transparent background.
                            viewModel.setColor(pickedColor)
                            binding.colorView.setVisible(false)
                            binding.posterView.alpha = 1f
                            binding.posterView.setBackgroundColor(Color.TRANSPARENT)
                        }

                    }
                }
                EditorMode.COLOR_SELECTOR -> {
                    // Only the selector is shown here; the tool buttons and the designer view keep
                    // their current state.
                    binding.colorSelector.visibility = View.VISIBLE
                }
                EditorMode.EXIT -> {
                    // EXIT leaves the screen through the activity's back handling; other modes
                    // change nothing on screen.
                    activity?.onBackPressed()
                }
                else -> {
                }
            }
            // Each mode change rebuilds the menu, so tool visibility follows the new mode.
            activity?.invalidateOptionsMenu()
        }
    }

    private fun observeImagePick() {
        viewModel.getPickImageEvent().observeNonNull(viewLifecycleOwner) {
            // The view model asks for an image, and the fragment runs the picker, whose result
            // comes back through the launchers into createImageNode.
            pickImage()
        }
    }

    private fun showRateAppDialog() {
        AnalyticsTracker.trackItem("dialog", "rate_app")
        // Not cancelable, so the user must tap a button; the negative button does nothing beyond
        // dismissing.
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.rate_app_title)
            .setMessage(R.string.rate_app_message)
            .setPositiveButton(R.string.rate_app_positive) { _, _ ->
                AnalyticsTracker.trackItem("rate_app", "dialog")
                // Marks the app as rated before sending the user to the rating page.
                viewModel.onAppRated()
                // The rating page link is a string resource opened with a plain view intent.
                val uri = Uri.parse(requireContext().getString(R.string.rate_app_url))
                val rateIntent = Intent(Intent.ACTION_VIEW, uri)
                requireContext().startActivity(rateIntent)
            }
            .setNegativeButton(R.string.rate_app_negative) { _, _ ->
            }
            .setCancelable(false)
            .show()
    }

    private fun observeRateAppRequest() {
        viewModel.getRatePrompt().observeNonNull(viewLifecycleOwner) {
            showRateAppDialog()
        }
    }

    private fun observeAddFontsPrompt() {
        // The add fonts dialog needs the host as a BaseActivity; the cast fails for any other
        // host.
        viewModel.getAddFontsPrompt().observeNonNull(viewLifecycleOwner) { showAddFontsDialog(requireActivity() as BaseActivity) }
    }

    private fun observeProgress() {
        // The progress bar is shown while a save is running.
        viewModel.isSaving().observeNonNull(viewLifecycleOwner) { binding.progressBar.setVisible(it) }
    }

    private fun observeShareIntent() {
        // Plain observe instead of observeNonNull, so a null share intent reaches onShareIntent
        // and can lead to the no-result toast or the rate prompt.
        viewModel.getShareIntent().observe(viewLifecycleOwner) {
            onShareIntent(it)
        }
    }

    private fun loadInitialPoster(savedInstanceState: Bundle?) {
        val intent = activity?.intent
        // Saved state takes priority over the intent. If the saved path is missing or its file no
        // longer exists, the chain ends in null and the activity finishes.
        if (savedInstanceState != null) {
            savedInstanceState.getString("INPUT_POSTER_PATH")
                ?.takeIf { filePath -> File(filePath).exists() }
                ?.let { filePath ->
                    viewModel.generatePoster(null, null, filePath, null)
                }
                ?: activity?.finish()
        } else if (intent != null) {
            // An intent path to an existing file reopens that poster; otherwise a new poster is
            // built from the intent's images, size and text list.
            intent.getStringExtra("INPUT_POSTER_PATH")
                ?.takeIf { filePath -> File(filePath).exists() }
                ?.let { filePath ->
                    viewModel.generatePoster(null, null, filePath, null)
                }
                ?: run {
                    val images = intent.getParcelableArrayListExtra<PosterImage>("INPUT_IMAGE")
                    val size = intent.getParcelableExtra<Poster.Size>("INPUT_POSTER_SIZE")
                    val text =
                        intent.getSerializableExtra("INPUT_TEXT_LIST") as List<String>? ?: emptyList()
                    viewModel.generatePoster(text, images, null, size)
                }
        }
    }

    private fun observePosterSize() {
        // Plain observe, so null sizes reach onPosterSizeChanged, which ignores them.
        viewModel.getPosterSize().observe(viewLifecycleOwner) {
            onPosterSizeChanged(it)
        }
    }

    private fun setPatternBackground() {
        // Does nothing if the fragment has no view yet, and leaves the background unchanged if the
        // pattern drawable cannot be loaded.
        view?.run {
            val drawable = ContextCompat.getDrawable(requireContext(), R.drawable.pattern)
            if (drawable != null) {
                // The pattern is tiled with REPEAT across the whole root view.
                background = PatternDrawable(drawable, Shader.TileMode.REPEAT)
            }
        }
    }

    private fun setupListeners() {
        binding.designerView.setSwipeListener(this)
        binding.designerView.setScaleListener(this)
        binding.designerView.setSelectionListener(this)
        // The poster view is set as the designer view's change listener, so edits in the designer
        // reach the poster view directly, without going through the fragment.
        binding.designerView.changeListener = binding.posterView
        binding.btnEdit.setOnClickListener(this)
        binding.btnLayout.setOnClickListener(this)
        binding.btnColor.setOnClickListener(this)
        binding.btnEffect.setOnClickListener(this)
        binding.btnFont.setOnClickListener(this)
        binding.btnLayout.setOnLongClickListener(this)
        binding.btnFont.setOnLongClickListener(this)
        binding.btnColor.setOnLongClickListener(this)
        binding.btnEffect.setOnLongClickListener(this)
        // A colour chosen in the selector is applied through applyPickedColor, separate from the
        // setColor call used by pixel picking.
        binding.colorSelector.setColorSelectionListener(object : SimpleColorSelectionListener() {
            override fun onColorSelected(color: Int) {
                viewModel.applyPickedColor(color)
            }
        })
    }

    private fun setPhotoFromUri(it: Uri?) {
        // A null uri from a cancelled pick is ignored.
        if (it != null) {
            viewModel.createImageNode(it)
        }
    }

    private fun setToolButtonsEnabled(enabled: Boolean) {
        // Shows or hides the four randomize buttons; it changes visibility, not the enabled state.
        binding.btnLayout.setVisible(enabled)
        binding.btnFont.setVisible(enabled)
        binding.btnColor.setVisible(enabled)
        binding.btnEffect.setVisible(enabled)
    }

    private fun observeTextDialog() {
        // Unlike notifyWith, this dialog starts empty and the confirmed text creates a new text
        // node rather than editing an existing one.
        viewModel.getAddTextEvent().observeNonNull(this.viewLifecycleOwner) {
            parentFragmentManager.let {
                TextDialogFragment().apply {
                    listener = object : TextDialogFragment.Listener {
                        override fun onImeUri(uri: Uri) {
                            AnalyticsTracker.trackItem("add_node", "gboard")
                            viewModel.createImageNode(uri)
                        }

                        override fun onTextConfirmed(text: String) {
                            viewModel.createTextNode(text)
                        }

                    }
                }.show(it, "TextDialog")
            }
        }
    }

    private fun observeBitmapPreview() {
        // Plain observe, so a null bitmap reaches setPosterBitmap, which skips drawing but still
        // logs.
        viewModel.getBitmap().observe(viewLifecycleOwner) { bitmap ->
            setPosterBitmap(bitmap)
        }
    }

    private fun setPosterBitmap(it: Bitmap?) {
        if (it != null) {
            binding.posterView.setBitmap(it)
        }
        Logger.debug("DesignFragment", "Bitmap drawn")
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.design_menu, menu)
    }

    private fun pickImage() {
        // PhotoPicker chooses between the two launchers; the trailing lambda shows a storage
        // denied toast when PhotoPicker calls it.
        PhotoPicker.pickImage(
            openDocumentLauncher, getContentLauncher,
        ) {
            Toast.makeText(
                context, R.string.storage_access_denied,
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding here releases the view hierarchy, and any later binding access
        // throws.
        _binding = null
    }

    /**
     * Back handling is decided entirely by the view model.
     */
    override fun consumesBackPress(): Boolean = viewModel.handleBack()

}
