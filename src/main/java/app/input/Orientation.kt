package app.input

import com.telvelio.postwrap.R

enum class Orientation(val chipId: Int) {
    PORTRAIT(R.id.chip_portrait),
    LANDSCAPE(R.id.chip_landscape),
    WALLPAPER(R.id.chip_wallpaper);

    companion object {
        private val BY_CHIP_ID = values().associateBy { it.chipId }

        /**
         * Returns null for an id that matches no orientation.
         */
        fun fromChipId(chipId: Int) = BY_CHIP_ID[chipId]
    }
}
