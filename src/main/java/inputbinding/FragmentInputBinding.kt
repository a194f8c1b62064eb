/*
 * Binds the input layout's text container, add button, chip groups, photo box and continue button
 * into typed fields. inflate creates the layout and bind looks up each view by id under the root.
 */
package inputbinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import com.cytavel.uiassets.customviews.ImageBox
import com.google.android.material.chip.ChipGroup
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.telvelio.postwrap.R

/**
 * View binding of layout/fragment_input.
 */
class FragmentInputBinding private constructor(
    val root: View,
    val textContainer: LinearLayout,
    val fabAdd: FloatingActionButton,
    val chipGroupOrientation: ChipGroup,
    val chipGroupAspectRatio: ChipGroup,
    val imgViewPhoto: ImageBox,
    val btnContinue: Button
) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentInputBinding {
            // Passing parent while inflating detached still gives the root layout params of the
            // parent's type.
            val root = inflater.inflate(R.layout.fragment_input, parent, false)
            // The root is added here rather than by the inflater, so bind always gets the inflated
            // layout, even when attachToParent is true. With a null parent nothing is attached.
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        fun bind(root: View) = FragmentInputBinding(
            root,
            root.findViewById(R.id.textContainer),
            root.findViewById(R.id.fabAdd),
            root.findViewById(R.id.chipGroupOrientation),
            root.findViewById(R.id.chipGroupAspectRatio),
            root.findViewById(R.id.imgViewPhoto),
            root.findViewById(R.id.btnContinue)
        )
    }
}
