/*
 * Draws a horizontal bar whose two layers sweep from empty to full in a loop, whatever
 * indeterminate flag callers pass. The constructor reads two colors and a duration from styled
 * attributes. It then swaps the layers of the platform horizontal progress drawable for solid and
 * clipping shapes in those colors, fixes the range at 0 to 1000, and starts the loop. Two
 * ObjectAnimators drive progress and secondaryProgress together from 0 to 1000. The loop is
 * cancelled on detach and rebuilt on reattach.
 */
package com.cytavel.uiassets.customviews;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ProgressBar;

import com.telvelio.postwrap.R;

public class MatProgressBar extends ProgressBar {

    /**
     * Loop length in milliseconds. A value of 0, including the unset value during the super
     * constructor, means no animation is started.
     */
    private final int duration;
    /**
     * The running AnimatorSet, or null before the first start; it is replaced only when
     * setIndeterminate finds no loop running.
     */
    private Animator animator = null;

    public MatProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public MatProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MatProgressBar, defStyleAttr, 0);

        int progressColor;
        int secondaryProgressColor;
        try {
            progressColor = typedArray.getColor(R.styleable.MatProgressBar_progressColor, 0);
            secondaryProgressColor = typedArray.getColor(R.styleable.MatProgressBar_secondaryProgressColor, 0);
            // Used only when the duration attribute is absent.
            int defaultAnimTime = context.getResources().getInteger(android.R.integer.config_mediumAnimTime);
            duration = typedArray.getInteger(R.styleable.MatProgressBar_duration, defaultAnimTime);
        } finally {
            typedArray.recycle();
        }

        Drawable drawable = context.getResources().getDrawable(android.R.drawable.progress_horizontal);
        setProgressDrawable(drawable);

        // Must follow setProgressDrawable, since setLayerColors casts whatever getProgressDrawable
        // returns to LayerDrawable.
        setLayerColors(progressColor, secondaryProgressColor);

        // Matches the 0 to 1000 range in createProgressAnimator, so each cycle sweeps the full
        // bar; for example, progress 500 fills half.
        setMax(1000);
        // Puts the base class in determinate mode, so the progress and clip layers are what gets
        // drawn. The overriding call that follows then starts the loop, now that duration is set.
        super.setIndeterminate(false);
        setIndeterminate(true);
    }

    private Drawable createClipDrawable(int color) {
        ShapeDrawable shapeDrawable = createShapeDrawable(color);
        // The clip shows the shape from its start edge in proportion to its level, which
        // ProgressBar derives from progress over max.
        return new ClipDrawable(shapeDrawable, Gravity.START, ClipDrawable.HORIZONTAL);
    }

    private Animator createAnimator() {
        AnimatorSet animatorSet = new AnimatorSet();

        Animator backAnimator = createProgressAnimator("secondaryProgress", new DecelerateInterpolator());
        Animator foreAnimator = createProgressAnimator("progress", new AccelerateInterpolator());

        // Both animators share the duration, so they restart in step. With decelerate against
        // accelerate, secondaryProgress leads early in each cycle and progress catches up by the
        // end.
        animatorSet.playTogether(backAnimator, foreAnimator);
        animatorSet.setDuration(duration);
        return animatorSet;
    }

    private void setLayerColors(int foregroundColor, int backgroundColor) {
        LayerDrawable layerDrawable = (LayerDrawable) getProgressDrawable();
        if (layerDrawable != null) {
            // mutate keeps these layer changes from altering state shared with other copies of the
            // platform drawable.
            layerDrawable.mutate();

            layerDrawable.setDrawableByLayerId(android.R.id.background, createShapeDrawable(foregroundColor));
            layerDrawable.setDrawableByLayerId(android.R.id.progress, createClipDrawable(foregroundColor));
            layerDrawable.setDrawableByLayerId(android.R.id.secondaryProgress, createClipDrawable(backgroundColor));
        }
    }

    private ShapeDrawable createShapeDrawable(int color) {
        ShapeDrawable shapeDrawable = new ShapeDrawable();
        setShapeColor(shapeDrawable, color);
        return shapeDrawable;
    }

    private ObjectAnimator createProgressAnimator(String propertyName, Interpolator interpolator) {
        // Animates the named property through its setter on this bar, so the names must match
        // setProgress and setSecondaryProgress.
        ObjectAnimator animator = ObjectAnimator.ofInt(this, propertyName, 0, 1000);
        animator.setInterpolator(interpolator);
        animator.setDuration(duration);
        animator.setRepeatMode(Animation.RESTART);
        // The loop repeats until the bar leaves the window.
        animator.setRepeatCount(Animation.INFINITE);
        return animator;
    }

    private void setShapeColor(ShapeDrawable shapeDrawable, int color) {
        Paint shapePaint = shapeDrawable.getPaint();
        shapePaint.setColor(color);
    }

    // The flag is ignored: the bar always runs its own progress animation.
    @Override
    public synchronized void setIndeterminate(boolean indeterminate) {
        // Repeated calls do not stack animators while one is already running. The super
        // constructor's call comes before duration is read, and starts none.
        if (duration == 0 || isAnimatorStarted()) {
            return;
        }
        animator = createAnimator();
        animator.setTarget(this);
        animator.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // After a detach has cancelled the loop, isAnimatorStarted is false, so this builds and
        // starts a fresh one.
        setIndeterminate(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            // Stops the infinite loop so it no longer updates a view that has left the window.
            animator.cancel();
        }
    }

    private boolean isAnimatorStarted() {
        return animator != null && animator.isStarted();
    }
}
