package app.image

import com.telvelio.postwrap.R

object ShareStrings {
    /** Toast when no app takes the shared poster. */
    val noShareApp = R.string.share_no_app

    /** Title of the share chooser. */
    val shareTitle = R.string.share_title
}
