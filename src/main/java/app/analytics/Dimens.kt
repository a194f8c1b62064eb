/*
 * Exposes one dimension resource id, panel_item_size, under a shorter name.
 */
package app.analytics

import com.telvelio.postwrap.R

object Dimens {
    val ITEM_SIZE = R.dimen.panel_item_size
}
