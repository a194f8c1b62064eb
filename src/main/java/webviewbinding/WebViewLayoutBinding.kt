/*
 * Inflates the web view layout straight into a given parent and holds typed references to its
 * swipe-refresh layout, web view and progress bar.
 */
package webviewbinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ProgressBar
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.telvelio.postwrap.R

/**
 * View binding of layout/web_view_layout, whose `<merge>` root puts the views into the parent.
 */
class WebViewLayoutBinding private constructor(
    val swipeRefresh: SwipeRefreshLayout,
    val webView: WebView,
    val progressBar: ProgressBar
) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup): WebViewLayoutBinding {
            // Passing parent attaches the merged views to it, so they are then found by looking
            // under parent.
            inflater.inflate(R.layout.web_view_layout, parent)
            return WebViewLayoutBinding(
                parent.findViewById(R.id.swipeRefresh),
                parent.findViewById(R.id.webView),
                parent.findViewById(R.id.progressBar)
            )
        }
    }
}
