package res

import com.telvelio.postwrap.R

object StyleableRefs {
    @JvmField val matProgressBar = R.styleable.MatProgressBar
    @JvmField val matProgressBarProgressColor = R.styleable.MatProgressBar_progressColor
    @JvmField val matProgressBarSecondaryProgressColor = R.styleable.MatProgressBar_secondaryProgressColor
    @JvmField val matProgressBarDuration = R.styleable.MatProgressBar_duration
}
