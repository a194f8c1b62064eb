/*
 * Drives the screen where the user writes text boxes, picks one photo, chooses orientation and
 * aspect ratio, and continues to the design screen. InputViewModel holds the state. Texts flow
 * both ways between it and TextBoxList, and orientation and ratio LiveData rebuild the chip
 * groups, whose listeners write choices back. A photo can come from the picker launchers, a
 * keyboard image commit or a share or attach intent, and every one of these goes through
 * loadPhoto. Continue submits the photo and screen size, and the view model's result opens
 * DesignActivity. The gallery item, shown only when drafts exist, opens GalleryActivity, whose
 * chosen poster path is also sent to DesignActivity.
 */
package com.telvelio.postwrap.input

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Point
import android.net.Uri
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import com.google.android.material.chip.Chip
import com.cytavel.data.files.Poster
import com.cytavel.gallery.ui.GalleryActivity
import com.cytavel.postwrap.design.ui.DesignActivity
import com.cytavel.uiassets.customviews.ImeEditText
import com.telvelio.postwrap.R
import com.telvelio.postwrap.settings.SettingsActivity
import app.editor.PosterImage
import app.image.ImageLoader
import app.input.AspectRatio
import app.input.InputViewModel
import app.input.Orientation
import app.input.TextBoxList
import app.ui.observeEventContent
import app.ui.observeNonNull
import app.ui.setVisible
import inputbinding.FragmentInputBinding
import app.ui.back.ParentFragment
import photopick.PhotoPicker
import app.tracking.AnalyticsTracker
import app.tracking.Logger
import javax.inject.Inject
import java.io.File

class InputFragment : ParentFragment(), View.OnClickListener {

    private lateinit var textBoxContainer: TextBoxList
    /**
     * Set only between onCreateView and onDestroyView; requireBinding throws outside that window.
     */
    private var binding: FragmentInputBinding? = null
    /**
     * Read from onActivityCreated onward, so it must be injected before then.
     */
    @Inject lateinit var viewModel: InputViewModel
    private val requireBinding get() = binding!!
    /**
     * Set from hasDrafts in onStart and read by onPrepareOptionsMenu to show or hide the gallery
     * item.
     */
    private var galleryEnabled = false

    /**
     * Built and logged again on each read; the folder sits under the app's internal files
     * directory and is not created here.
     */
    private val galleryPath: String
        get() = File(requireContext().filesDir, "Gallery").absolutePath.apply { Logger.debugDefaultTag("GalleryPath - $this") }

    /**
     * A cancelled pick gives null, which skips the grant and is then ignored by loadPhoto.
     */
    private val documentLauncher = registerForActivityResult(ActivityResultContracts.OpenDocument()) {
        // Drafts keep the uri, so the read grant must outlive this process.
        it?.let { uri ->
            requireContext().contentResolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        loadPhoto(it)
    }

    /**
     * GetContent offers no persistable grant, so the uri goes straight to loadPhoto.
     */
    private val contentLauncher = registerForActivityResult(ActivityResultContracts.GetContent()) { loadPhoto(it) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentInputBinding.inflate(inflater, container, false)
        return requireBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding stops the fragment from holding views that have been destroyed.
        binding = null
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> activity?.onBackPressed()
            R.id.action_settings -> startActivity(Intent(requireContext(), SettingsActivity::class.java))
            R.id.action_gallery -> {
                AnalyticsTracker.trackItem("click_menu", "gallery")
                val intent = Intent(requireContext(), GalleryActivity::class.java)
                intent.putExtra(GALLERY_FOLDER_PATH, galleryPath)
                // The chosen poster comes back in onActivityResult under GALLERY_REQ_CODE.
                startActivityForResult(intent, GALLERY_REQ_CODE)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    @SuppressLint("SetTextI18n")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setHasOptionsMenu(true)
        // Built from savedInstanceState so restored boxes come back; each text change from the
        // boxes is pushed to the view model.
        textBoxContainer = TextBoxList(requireBinding.textContainer, requireBinding.fabAdd, savedInstanceState,
            imeListener = object : ImeEditText.OnImageCommitListener {
                override fun onImageCommitted(uri: Uri) {
                    Logger.info("InputFragment", "Ime Uri - $uri")
                    AnalyticsTracker.trackItem("click_add_image", "gboard")
                    loadPhoto(uri)
                }
            },
            listener = { viewModel.setTexts(it) })
        bindListeners()
        viewModel.getTexts().observeNonNull(this) {
            // Comparing first keeps texts that came from the boxes themselves from being written
            // back into them.
            if (it != textBoxContainer.getTexts()) {
                textBoxContainer.setTexts(it)
            }
        }
        viewModel.getResult().observeEventContent(this) {
            val intent = Intent(requireContext(), DesignActivity::class.java)
            // The result bundle becomes DesignActivity's extras unchanged.
            intent.putExtras(it)
            startActivity(intent)
        }
        viewModel.getOrientation().observeNonNull(viewLifecycleOwner) { (orientation, isEnabled) ->
            val chipGroup = requireBinding.chipGroupOrientation
            chipGroup.setVisible(isEnabled)
            chipGroup.check(orientation.chipId)
        }
        viewModel.getRatios().observeNonNull(viewLifecycleOwner) { (ratios, isPortrait, isRatioEnabled) ->
            val ratioGroup = requireBinding.chipGroupAspectRatio
            ratioGroup.setVisible(isRatioEnabled)
            if (isRatioEnabled) {
                // The chips are rebuilt from scratch on each emission, so old ratios never linger.
                requireBinding.chipGroupAspectRatio.removeAllViews()
                ratios.forEach {
                    val aspectRatio = it.ratio
                    val chip = LayoutInflater.from(requireContext())
                        .inflate(R.layout.aspect_ratio_chip, requireBinding.chipGroupAspectRatio, false) as Chip
                    // Portrait swaps the labels, e.g. a 4 x 3 ratio shows as "3 x 4".
                    chip.text = if (isPortrait) "${aspectRatio.height} x ${aspectRatio.width}"
                    else "${aspectRatio.width} x ${aspectRatio.height}"
                    // The tag carries the AspectRatio so the checked listener can read it back
                    // from the chip.
                    chip.tag = aspectRatio
                    requireBinding.chipGroupAspectRatio.addView(chip)
                    if (it.isSelected) requireBinding.chipGroupAspectRatio.check(chip.id)
                }
            }
        }
        requireBinding.chipGroupOrientation.setOnCheckedChangeListener { _, checkId ->
            val item = Orientation.fromChipId(checkId)
            // The mapped orientation only names the analytics event; the view model receives the
            // raw chip id.
            AnalyticsTracker.track("click_orientation", bundleOf("item_name" to item?.name))
            viewModel.selectOrientation(checkId)
        }
        requireBinding.chipGroupAspectRatio.setOnCheckedChangeListener { _, checkId ->
            val chip: Chip = requireBinding.chipGroupAspectRatio.findViewById(checkId) ?: return@setOnCheckedChangeListener
            val aspectRatio: AspectRatio = chip.tag as AspectRatio
            AnalyticsTracker.track("click_aspect_ratio", bundleOf("item_name" to aspectRatio.name))
            viewModel.setRatio(aspectRatio)
        }
        // A new screen starts in portrait here, before any incoming intent is handled; a recreated
        // one keeps what its view model holds.
        if (viewModel.getOrientation().value == null) {
            // Portrait is set before the launching intent is read, so a shared photo loads into a
            // portrait setup.
            viewModel.selectPortrait()
            consumesNewIntent(activity?.intent)
        }
    }

    override fun onStart() {
        super.onStart()
        viewModel.hasDrafts(galleryPath).let { menu ->
            menu.observeNonNull(this) { galleryEnabled = it; activity?.invalidateOptionsMenu(); menu.removeObservers(this) }
        }
        // Continue disables itself while submitting; coming back to the screen turns it on again.
        requireBinding.btnContinue.isEnabled = true
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saved into the same bundle TextBoxList is rebuilt from in onActivityCreated.
        textBoxContainer.saveState(outState)
    }

    override fun consumesNewIntent(intent: Intent?): Boolean {
        // A missing intent or action loads nothing; this returns true in every case.
        if (intent == null || intent.action == null) return true
        Logger.infoWithClassName(this, "Intent Action = ${intent.action}")
        when (intent.action) {
            Intent.ACTION_SEND -> {
                val imageUri: Uri? = intent.extras?.get(Intent.EXTRA_STREAM) as Uri?
                loadPhoto(imageUri)
            }
            Intent.ACTION_ATTACH_DATA -> {
                val imageUri: Uri? = intent.data
                loadPhoto(imageUri)
            }
        }
        return true
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.fabAdd -> {
                AnalyticsTracker.track("click_add_text")
                viewModel.addTextField()
            }
            R.id.imgViewPhoto -> {
                AnalyticsTracker.trackItem("click_add_image", "gallery")
                launchPicker()
            }
            R.id.btnContinue -> {
                AnalyticsTracker.track("click_continue")
                // Disabled so repeated taps cannot start a second submit while the size is being
                // read.
                requireBinding.btnContinue.isEnabled = false
                // Holds at most one image, since the photo box shows one uri.
                val posterImages = ArrayList<PosterImage>()
                val actualUri: Uri? = requireBinding.imgViewPhoto.image
                if (actualUri != null) {
                    // The size is read asynchronously, and submit runs in the callback only once
                    // the original dimensions are known. The view may be gone by then, so the
                    // rotation and the screen are read now.
                    val rotation = requireBinding.imgViewPhoto.normalizedRotation().toFloat()
                    val screenSize = measureScreen()
                    ImageLoader(requireContext()).requestSize(actualUri) {
                        val uri = actualUri.toString()
                        val originalSize = Point(it.width, it.height)
                        val image = PosterImage(uri, rotation, originalSize)
                        posterImages.add(image)
                        viewModel.submit(posterImages, screenSize)
                    }
                } else {
                    // With no photo, an empty list is submitted right away.
                    viewModel.submit(posterImages, measureScreen())
                }
            }
        }
    }

    private fun measureScreen(): Poster.Size {
        val metrics = DisplayMetrics()
        // Real metrics span the whole display including system bars, for example Size(1080, 2400)
        // on a 1080 x 2400 screen held upright.
        requireActivity().windowManager.defaultDisplay.getRealMetrics(metrics)
        return Poster.Size(metrics.widthPixels, metrics.heightPixels)
    }

    private fun bindListeners() {
        requireBinding.btnContinue.setOnClickListener(this)
        requireBinding.fabAdd.setOnClickListener(this)
        requireBinding.imgViewPhoto.setOnClickListener(this)
        // Removing the photo in the view hands its uri over so the view model drops it too.
        requireBinding.imgViewPhoto.onRemoveImage = { viewModel.removeImage(it) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results and missing data are ignored; only the gallery request is handled.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == GALLERY_REQ_CODE) {
                val path = data.getStringExtra(GALLERY_DATA_FILE_PATH)
                if (path != null) {
                    val intent = Intent(requireContext(), DesignActivity::class.java)
                    // Unlike the result event, this path passes only the poster file path.
                    intent.putExtra("INPUT_POSTER_PATH", path)
                    startActivity(intent)
                }
            }
        }
    }

    private fun loadPhoto(uri: Uri?) {
        // A null uri, such as a cancelled pick, leaves the current photo in place.
        if (uri == null) return
        // The box holds one image, so the one it replaces leaves the view model.
        requireBinding.imgViewPhoto.image?.let { viewModel.removeImage(it) }
        requireBinding.imgViewPhoto.image = uri
        viewModel.addImage(uri)
    }

    private fun launchPicker() = PhotoPicker.pickImage(documentLauncher, contentLauncher) {
        // Runs when no app can handle the pick request.
        Toast.makeText(context, R.string.warning_no_app, Toast.LENGTH_SHORT).show()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) = inflater.inflate(R.menu.menu_input, menu)

    override fun onPrepareOptionsMenu(menu: Menu) {
        // The safe call skips the step if the menu has no gallery item.
        menu.findItem(R.id.action_gallery)?.isVisible = galleryEnabled
    }

    private companion object {
        /**
         * Matched only in onActivityResult to recognise the gallery's reply.
         */
        const val GALLERY_REQ_CODE = 34253
        const val GALLERY_DATA_FILE_PATH = "GALLERY_DATA_FILE_PATH"
        const val GALLERY_FOLDER_PATH = "GALLERY_FOLDER_PATH"
    }
}
