/*
 * Fragment that shows the view model's fonts page in a web view and reloads it on pull-to-refresh.
 * A JavaScript bridge lets the page request a font download. The request is checked for a plain
 * file name and a network connection, and then the view model starts it. The view model's
 * completed and failed events hide the progress view and show a snackbar. A full error layout is
 * shown only when the first load fails. A failed refresh shows only a snackbar.
 */
package com.cytavel.fonts.ui.add

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.tracking.Logger
import app.ui.back.ParentFragment
import app.ui.isNetworkConnected
import app.ui.observeNonNull
import com.google.android.material.snackbar.Snackbar
import com.cytavel.uiassets.customviews.WebViewLayout
import fontsbinding.FragmentAddFontsBinding
import com.telvelio.postwrap.R
import fonts.viewmodel.FontsViewModel
import java.io.File
import javax.inject.Inject

class AddFontsFragment : ParentFragment(), SwipeRefreshLayout.OnRefreshListener {

    private var _binding: FragmentAddFontsBinding? = null
    private var downloadUrls: Array<String>? = null
    private var downloadTitle: String? = null
    private var downloadFileName: String? = null

    /**
     * Throws unless accessed between onCreateView and onDestroyView, so use it only while the view
     * exists.
     */
    private val binding: FragmentAddFontsBinding
        get() = _binding!!

    @Inject
    lateinit var viewModel: FontsViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentAddFontsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so the fragment does not hold the destroyed view hierarchy.
        _binding = null
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        binding.webViewLayout.setSwipeRefreshListener(this)
        binding.webViewLayout.loadUrl(viewModel.fontsUrl())
        val context = requireContext()
        // The page reaches this bridge's download method as Android.download.
        binding.webViewLayout.addJsInterface(FontDownloadBridge(context), "Android")
        binding.webViewLayout.status.observeNonNull(this) {
            when (it) {
                WebViewLayout.LoadStatus.UNAVAILABLE_INITIAL -> binding.errorLayout.root.visibility = View.VISIBLE
                WebViewLayout.LoadStatus.UNAVAILABLE_ON_REFRESH -> showErrorSnackbar()
                WebViewLayout.LoadStatus.SUCCESS -> binding.errorLayout.root.visibility = View.GONE
            }
        }
        viewModel.downloadCompleted().observe(viewLifecycleOwner, { title ->
            binding.downloadProgress.visibility = View.GONE
            Logger.debug("FontDownload", "$title Downloaded")
            val snackBar = Snackbar.make(binding.downloadProgress, R.string.download_complete, Snackbar.LENGTH_SHORT)
            snackBar.show()
        })
        viewModel.downloadFailed().observe(viewLifecycleOwner, {
            binding.downloadProgress.visibility = View.GONE
            showErrorSnackbar()
        })
    }

    override fun onRefresh() {
        binding.webViewLayout.loadUrl(viewModel.fontsUrl())
    }

    @Suppress("unused")
    private inner class FontDownloadBridge(private val context: Context) {
        @JavascriptInterface
        fun download(urls: Array<String>, title: String, fileName: String) {
            Logger.debugWithClassName(this, "FileName = $fileName")
            // Rejects any name that carries a path, so the download cannot be written outside its
            // target folder.
            if (!isPlainFileName(fileName)) {
                showErrorSnackbar()
                return
            }
            if (isNetworkConnected(context)) {
                downloadUrls = urls
                downloadTitle = title
                downloadFileName = fileName
                startDownload(urls, title, fileName)
            } else {
                showErrorSnackbar()
            }
        }
    }

    private fun isPlainFileName(fileName: String): Boolean {
        // "a.ttf" passes, but "fonts/a.ttf" fails because File.name gives "a.ttf". Backslashes are
        // checked separately because File treats only '/' as a separator. "." and ".." pass the
        // name check, so they are excluded explicitly.
        return File(fileName).name == fileName && !fileName.contains('\\') &&
                fileName != "." && fileName != ".."
    }

    private fun startDownload(url: Array<String>, title: String, fileName: String) {
        // The JavaScript bridge is not called on the main thread
        requireActivity().runOnUiThread { showProgress() }
        // Only the progress update is posted to the UI thread. The view-model call runs on the
        // bridge's calling thread.
        viewModel.downloadFonts(url.toList(), title, fileName)
    }

    private fun showProgress() {
        binding.downloadProgress.visibility = View.VISIBLE
    }

    private fun showErrorSnackbar() {
        // With no view attached, no snackbar is shown.
        view?.let {
            Snackbar.make(it, R.string.download_error, Snackbar.LENGTH_SHORT).show()
        }
    }
}
