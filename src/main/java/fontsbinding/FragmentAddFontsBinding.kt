/*
 * Binds the add-fonts layout. inflate inflates it and calls bind, which looks up the web view
 * layout, the progress bar and the included error layout by id under the root.
 */
package fontsbinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import com.cytavel.uiassets.customviews.WebViewLayout
import com.telvelio.postwrap.R

/**
 * View binding of layout/fragment_add_fonts; [errorLayout] is its include of layout/layout_error.
 */
class FragmentAddFontsBinding private constructor(
    val root: View,
    val webViewLayout: WebViewLayout,
    val errorLayout: LayoutErrorBinding,
    val downloadProgress: ProgressBar
) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentAddFontsBinding =
            bind(inflater.inflate(R.layout.fragment_add_fonts, parent, attachToParent))

        /**
         * The error layout is found by the id on its include tag, which replaces the id of the
         * included layout's root. LayoutErrorBinding keeps only that root.
         */
        fun bind(view: View) = FragmentAddFontsBinding(
            view,
            view.findViewById(R.id.webViewLayout),
            LayoutErrorBinding(view.findViewById(R.id.errorLayout)),
            view.findViewById(R.id.downloadProgress)
        )
    }
}

/**
 * View binding of layout/layout_error.
 */
class LayoutErrorBinding(val root: View)
