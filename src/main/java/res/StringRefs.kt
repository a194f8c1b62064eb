package res

import com.telvelio.postwrap.R

object StringRefs {
    @JvmField val textBoxHint = R.string.input_text_hint
}
