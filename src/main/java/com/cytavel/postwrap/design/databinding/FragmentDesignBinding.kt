/*
 * Looks up each view of fragment_design once, when the binding is built, and keeps it in a field.
 * inflate inflates the layout and then binds the result, while bind wraps a view that is already
 * inflated. Each lookup takes its field's declared type. A missing id gives a null from
 * findViewById, which fails the non-null field as the binding is built; a view of another type
 * fails the cast.
 */
package com.cytavel.postwrap.design.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cytavel.pikolo.HSLColorPicker
import com.cytavel.postwrap.design.ui.panel.TogglePanelButton
import com.cytavel.postwrap.design.ui.views.DesignerView
import com.cytavel.postwrap.design.ui.views.PageDotsView
import com.cytavel.postwrap.design.ui.views.PosterView
import com.telvelio.postwrap.R

/**
 * The views of layout/fragment_design.
 */
class FragmentDesignBinding private constructor(val root: View) {
    val posterView: PosterView = root.findViewById(R.id.poster_view)
    val designerView: DesignerView = root.findViewById(R.id.designer_view)
    val colorView: View = root.findViewById(R.id.color_view)
    val colorSelector: HSLColorPicker = root.findViewById(R.id.color_selector)
    val palettePanel: RecyclerView = root.findViewById(R.id.palette_panel)
    val btnEdit: View = root.findViewById(R.id.btn_edit)
    val btnLayout: View = root.findViewById(R.id.btn_layout)
    val btnFont: View = root.findViewById(R.id.btn_font)
    val btnColor: View = root.findViewById(R.id.btn_color)
    val btnEffect: View = root.findViewById(R.id.btn_effect)
    val btnShadow: TogglePanelButton = root.findViewById(R.id.btn_shadow)
    val pageDots: PageDotsView = root.findViewById(R.id.page_dots)
    val hintView: TextView = root.findViewById(R.id.hint_view)
    val progressBar: ProgressBar = root.findViewById(R.id.progress_bar)

    companion object {
        // With attachToParent true, LayoutInflater returns the parent, so root is then the parent
        // view and every lookup searches inside it.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            bind(inflater.inflate(R.layout.fragment_design, parent, attachToParent))

        fun bind(view: View) = FragmentDesignBinding(view)
    }
}
