/*
 * Holds the views of the settings layout in typed fields. inflate inflates the layout and passes
 * the result to bind, which looks up each view by id under that root and builds the binding
 * through the private constructor.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import com.telvelio.postwrap.R

/**
 * View binding of layout/fragment_settings.
 */
class FragmentSettingsBinding private constructor(
    val root: View,
    val rlAddFonts: RelativeLayout,
    val rlRateApp: RelativeLayout,
    val rlHelp: RelativeLayout,
    val btnInstagram: Button,
    val btnFacebook: Button,
    val btnYoutube: Button,
    val btnTwitter: Button
) {
    companion object {
        /**
         * attachToParent goes straight to LayoutInflater. When it is true, the returned view is
         * the parent rather than the inflated layout, so the lookups run over the parent.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentSettingsBinding =
            bind(inflater.inflate(R.layout.fragment_settings, parent, attachToParent))

        fun bind(view: View) = FragmentSettingsBinding(
            view,
            view.findViewById(R.id.rlAddFonts),
            view.findViewById(R.id.rlRateApp),
            view.findViewById(R.id.rlHelp),
            view.findViewById(R.id.btnInstagram),
            view.findViewById(R.id.btnFacebook),
            view.findViewById(R.id.btnYoutube),
            view.findViewById(R.id.btnTwitter)
        )
    }
}
