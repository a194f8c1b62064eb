/*
 * A layout that shows one image from a Uri, with a remove button in its top-right corner and a
 * rotate button in its top-left. Setting image loads it through ImageLoader and shows the box and
 * both buttons. Clearing it either shows a placeholder with the buttons hidden or hides the whole
 * box, depending on the usePlaceholder attribute. Rotation accumulates in 90 degree animated steps
 * and is saved and restored with the image through SavedState.
 */
package com.cytavel.uiassets.customviews

import android.animation.AnimatorInflater
import android.animation.ObjectAnimator
import android.content.Context
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import app.image.ImageLoader
import app.ui.cancel.CancelIconView
import com.telvelio.postwrap.R

class ImageBox @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    var image: Uri? = null
        set(value) {
            field = value
            value?.let {
                imageLoader.loadInto(it, imageView)
                visibility = View.VISIBLE
                removeButton.visibility = View.VISIBLE
                rotateButton.visibility = View.VISIBLE
            }
            resetRotation()
        }

    /**
     * Grows by 90 on each rotate tap without wrapping. normalizedRotation reduces it to below 360
     * for saving.
     */
    private var imageRotation = 0

    /**
     * Called with the old Uri only when a non-null image is cleared.
     */
    var onRemoveImage: (Uri) -> Unit = {}

    private val imageLoader: ImageLoader
    private val imageView: AppCompatImageView
    private val removeButton: CancelIconView
    private val rotateButton: AppCompatImageView
    private val rotateAnimator: ObjectAnimator

    private var usePlaceholder = false

    init {
        // The attributes are read first, so usePlaceholder is known before clearImage runs at the
        // end of init.
        context.obtainStyledAttributes(attrs, R.styleable.ImageBox).apply {
            usePlaceholder = getBoolean(R.styleable.ImageBox_usePlaceholder, false)
            recycle()
        }
        setBackgroundColor(ContextCompat.getColor(context, R.color.image_box_background))
        imageLoader = ImageLoader(context)
        imageView = AppCompatImageView(context).also {
            val imageWH = resources.getDimension(R.dimen.image_box_height).toInt()
            val lp = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imageWH)
            addView(it, lp)
            it.scaleType = ImageView.ScaleType.FIT_CENTER
        }
        // Each button is a square a quarter of the image height.
        val closeWh = (resources.getDimension(R.dimen.image_box_height) / 4).toInt()
        removeButton = CancelIconView(context).also {
            it.setBackgroundColor(ContextCompat.getColor(context, R.color.image_box_button_background))
            it.setLineColor(R.color.image_box_cancel_line)
            it.setOnClickListener { clearImage() }
            val lp = LayoutParams(closeWh, closeWh)
            lp.addRule(ALIGN_PARENT_RIGHT, TRUE)
            lp.addRule(ALIGN_PARENT_TOP, TRUE)
            addView(it, lp)
        }
        rotateButton = AppCompatImageView(context).also {
            it.setBackgroundColor(ContextCompat.getColor(context, R.color.image_box_button_background))
            it.setImageResource(R.drawable.ic_rotate)
            it.setOnClickListener { rotateImage() }
            val lp = LayoutParams(closeWh, closeWh)
            lp.addRule(ALIGN_PARENT_LEFT, TRUE)
            lp.addRule(ALIGN_PARENT_TOP, TRUE)
            addView(it, lp)
        }
        rotateAnimator =
            AnimatorInflater.loadAnimator(context, R.animator.rotate_image) as ObjectAnimator
        rotateAnimator.setTarget(imageView)

        // Runs last because it touches every child view. Here image is still null, so
        // onRemoveImage is not called.
        clearImage()
    }

    private fun clearImage() {
        // Notifies before image is set to null, since the old Uri is lost after the next line.
        image?.let(onRemoveImage)
        image = null
        imageRotation = 0
        imageView.contentDescription = null
        if (usePlaceholder) {
            imageView.setImageResource(R.drawable.image_placeholder)
            removeButton.visibility = View.INVISIBLE
        } else {
            visibility = View.GONE
        }
        rotateButton.visibility = View.INVISIBLE
    }

    private fun resetRotation() {
        imageRotation = 0
        // Sets the view rotation directly, without animation.
        imageView.rotation = normalizedRotation().toFloat()
    }

    private fun rotateImage() {
        // Taps are ignored while an animation runs, so each run goes exactly 90 degrees further: 0
        // to 90, then 180.
        if (!rotateAnimator.isRunning) {
            imageRotation += 90
            // With a single value, the animator starts from the target property's current value.
            rotateAnimator.setFloatValues(imageRotation.toFloat())
            rotateAnimator.start()
        }
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        if (state !is SavedState) {
            super.onRestoreInstanceState(state)
        } else {
            super.onRestoreInstanceState(state.superState)
            // image is restored before the rotation because its setter resets the rotation to 0.
            image = state.image
            imageRotation = state.imageRotation
            imageView.rotation = normalizedRotation().toFloat()
        }
    }

    override fun onSaveInstanceState(): Parcelable? {
        val parcelable = super.onSaveInstanceState()
        // If the superclass saves nothing, no image or rotation is saved either.
        if (parcelable != null) {
            val savedState = SavedState(parcelable)
            savedState.image = image
            // Stored reduced, so an accumulated 450 is saved as 90.
            savedState.imageRotation = normalizedRotation()
            return savedState
        }
        return parcelable
    }

    /**
     * Applies the given degrees as-is, with no animation or normalising.
     */
    fun setImageRotation(degrees: Int) {
        this.imageRotation = degrees
        imageView.rotation = degrees.toFloat()
    }

    /**
     * Kotlin's % keeps the sign, so -90 stays -90.
     */
    fun normalizedRotation() = imageRotation % 360

    class SavedState : BaseSavedState {

        var imageRotation: Int = 0
        var image: Uri? = null

        constructor(bundle: Parcelable) : super(bundle)

        private constructor(parcel: Parcel) : super(parcel) {
            // Reads the fields in the same order writeToParcel writes them: rotation first, then
            // the image.
            imageRotation = parcel.readInt()
            image = parcel.readParcelable(Uri::class.java.classLoader)
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            super.writeToParcel(dest, flags)
            dest.writeInt(imageRotation)
            dest.writeParcelable(image, flags)
        }

        override fun describeContents(): Int = 0

        override fun toString(): String = "SavedState(imageRotation=$imageRotation, image=$image)"

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<SavedState> {
                override fun createFromParcel(source: Parcel): SavedState = SavedState(source)

                override fun newArray(size: Int): Array<SavedState?> = arrayOfNulls(size)
            }
        }
    }
}
