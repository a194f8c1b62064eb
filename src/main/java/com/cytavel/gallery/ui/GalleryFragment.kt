/*
 * Fragment that lists folders in a staggered grid fed by the view model's folders stream. If the
 * launching intent carries a folder path, that folder is loaded at start. Tapping a folder opens
 * it through the view model. When the adapter reports a data file ready, its absolute path is
 * returned to the caller as an OK result and the activity finishes.
 */
package com.cytavel.gallery.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.ui.back.ParentFragment
import app.ui.observeNonNull
import gallery.GalleryAdapter
import gallery.GalleryViewModel
import gallery.GridSpacingItemDecoration
import gallerybinding.FragmentGalleryBinding
import java.io.File
import javax.inject.Inject

class GalleryFragment : ParentFragment(), GalleryAdapter.Callback {

    @Inject
    lateinit var viewModel: GalleryViewModel

    private var _binding: FragmentGalleryBinding? = null

    private val binding get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentGalleryBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val galleryAdapter = setupRecyclerView()
        // The extra is optional. When it is absent, nothing is loaded here and the grid shows only
        // what the folders stream emits.
        val folderPath = requireActivity().intent.getStringExtra("GALLERY_FOLDER_PATH")
        // Observing before loadFolder means the first folders emitted by the load reach the
        // adapter.
        viewModel.folders().observeNonNull(viewLifecycleOwner) { folders ->
            galleryAdapter.submitFolders(folders)
        }
        if (folderPath != null) {
            viewModel.loadFolder(folderPath)
        }
    }

    private fun setupRecyclerView(): GalleryAdapter {
        // One span count is shared by the layout manager, adapter and spacing decoration so that
        // columns and spacing agree.
        val spanCount = computeSpanCount()
        binding.recyclerView.layoutManager = StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL)
        val galleryAdapter = GalleryAdapter(spanCount, requireContext(), this)
        binding.recyclerView.adapter = galleryAdapter
        binding.recyclerView.addItemDecoration(GridSpacingItemDecoration(spanCount))
        return galleryAdapter
    }

    private fun computeSpanCount(): Int {
        val displayMetrics = requireContext().resources.displayMetrics
        val dpWidth = displayMetrics.widthPixels / displayMetrics.density
        // Allows one column per 150 dp, rounded down. A 1080-pixel screen at density 3 is 360 dp,
        // which gives 2.4 and so 2 columns.
        return (dpWidth / 150).toInt()
    }

    override fun onFolderSelected(folder: File) {
        viewModel.openFolder(folder)
    }

    override fun onDataFileReady(dataFile: File) {
        val intent = Intent()
            .putExtra("GALLERY_DATA_FILE_PATH", dataFile.absolutePath)
        requireActivity().apply {
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }
}
