package app.analytics

import com.telvelio.postwrap.R

/**
 * Effect controls, named by the view id of their toggle on the design screen.
 */
object EffectIds {
    /**
     * Holds the view id itself, not the view or its state.
     */
    val SHADOW = R.id.btn_shadow
}
