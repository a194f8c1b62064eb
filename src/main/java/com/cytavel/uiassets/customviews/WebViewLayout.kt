/*
 * Hosts a WebView inside a SwipeRefreshLayout with a progress bar, all inflated into this
 * FrameLayout when it is built, and reports page loads through the status LiveData.
 * Pull-to-refresh stays off until a non-null listener is supplied. loadUrl checks connectivity
 * before anything else. When offline it posts one of two unavailable statuses, chosen by whether a
 * refresh gesture is running, and the WebView is never asked to load. When online, PageClient
 * shows the progress bar when a page starts, unless a refresh spinner is already showing. When the
 * page finishes, it hides both indicators and posts SUCCESS.
 */
package com.cytavel.uiassets.customviews

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import androidx.lifecycle.MutableLiveData
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import webviewbinding.WebViewLayoutBinding

class WebViewLayout @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attributeSet, defStyleAttr) {

    /**
     * Kept only so swipeRefreshListener can hand it back; stays null until setSwipeRefreshListener
     * gets a non-null listener.
     */
    private var refreshListener: SwipeRefreshLayout.OnRefreshListener? = null
    /**
     * Inflating with this as parent attaches the layout's views to the FrameLayout; as a property
     * initializer it runs before init, so setupWebView can use it.
     */
    private val binding = WebViewLayoutBinding.inflate(LayoutInflater.from(context), this)
    /**
     * Written through value, so every status change must happen on the main thread, as
     * MutableLiveData.setValue requires.
     */
    val status = MutableLiveData<LoadStatus>()


    val swipeRefreshListener: SwipeRefreshLayout.OnRefreshListener?
        get() = refreshListener

    init {
        Log.d("WebViewLayout", "WebView inflated")
        // Pulling does nothing until setSwipeRefreshListener turns the gesture on.
        binding.swipeRefresh.isEnabled = false
        setupWebView()
    }

    private fun setupWebView() {
        binding.webView.settings.cacheMode = WebSettings.LOAD_DEFAULT
        //Long click and haptic feedback are disabled on the WebView
        binding.webView.setOnLongClickListener { true }
        binding.webView.isLongClickable = false
        binding.webView.isHapticFeedbackEnabled = false
        // An inner class, so the page callbacks can reach binding and status directly.
        binding.webView.webViewClient = PageClient()
    }

    private fun isNetworkAvailable(): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        // A null active network gives null here, and null == true yields false.
        return activeNetworkInfo?.isConnected == true
    }

    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface", "AddJavascriptInterface")
    fun addJsInterface(jsInterface: Any, namespace: String) {
        // JavaScript is off unless this is called; objects added here reach pages on the next
        // load, so call it before loadUrl.
        binding.webView.settings.javaScriptEnabled = true
        binding.webView.addJavascriptInterface(jsInterface, namespace)
    }

    fun loadUrl(url: String) {
        if (isNetworkAvailable()) {
            binding.webView.loadUrl(url)
        } else {
            // Offline with the spinner showing means a pull-to-refresh reload; the spinner is
            // cleared here because no page callback will run to clear it.
            if (binding.swipeRefresh.isRefreshing) {
                status.value = LoadStatus.UNAVAILABLE_ON_REFRESH
                binding.swipeRefresh.isRefreshing = false
            } else {
                status.value = LoadStatus.UNAVAILABLE_INITIAL
            }
        }
    }

    fun setSwipeRefreshListener(listener: SwipeRefreshLayout.OnRefreshListener?) {
        // A null listener is ignored, so refresh cannot be switched off again or its listener
        // cleared.
        if (listener != null) {
            refreshListener = listener
            binding.swipeRefresh.setOnRefreshListener(listener)
            binding.swipeRefresh.isEnabled = true
        }
    }

    private inner class PageClient : WebViewClient() {

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            //For Swipe refresh no need to show progress bar
            if (!binding.swipeRefresh.isRefreshing) {
                binding.progressBar.visibility = View.VISIBLE
            }
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            // Clears both indicators whichever one the start showed, then posts SUCCESS.
            binding.progressBar.visibility = View.GONE
            binding.swipeRefresh.isRefreshing = false
            status.value = LoadStatus.SUCCESS
        }
    }

    /**
     * UNAVAILABLE_INITIAL is posted for an offline load without a refresh gesture,
     * UNAVAILABLE_ON_REFRESH for one during a pull-to-refresh.
     */
    enum class LoadStatus {
        SUCCESS, UNAVAILABLE_INITIAL, UNAVAILABLE_ON_REFRESH
    }

}
