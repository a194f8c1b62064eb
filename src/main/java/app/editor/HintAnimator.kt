/*
 * Plays the hint animation inflated from resources by feeding each child animator's value into the
 * hint view's alpha, then restores full opacity when the set ends. start does nothing while the
 * set is already running, and cancel stops it.
 */
package app.editor

import android.animation.Animator
import android.animation.AnimatorInflater
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.view.View
import com.telvelio.postwrap.R

class HintAnimator(context: Context, hintView: View) {
    private val hintAnimator: AnimatorSet = AnimatorInflater.loadAnimator(context, R.animator.hint) as AnimatorSet

    init {
        for (it in hintAnimator.childAnimations) {
            (it as ValueAnimator).addUpdateListener {
                applyAlpha(hintView, it)
            }
        }
        hintAnimator.addListener(ResetAlphaListener(hintView))
    }

    fun start() {
        if (!hintAnimator.isRunning) {
            hintAnimator.start()
        }
    }

    private fun applyAlpha(view: View, animator: ValueAnimator) {
        view.alpha = animator.animatedValue as Float
    }

    fun cancel() {
        hintAnimator.cancel()
    }

    class ResetAlphaListener(private val hintView: View) : AnimatorListenerAdapter() {
        /**
         * This also fires after cancel, so a cancelled hint is left fully visible too.
         */
        override fun onAnimationEnd(animation: Animator) {
            hintView.alpha = 1f
        }
    }

}
