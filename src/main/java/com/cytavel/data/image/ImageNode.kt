/*
 * Shows an image fetched by URL as a node, moving through staged flush modes: onLayout loads and
 * scales the bitmap when flushMode is LAYOUT and advances it to MEASURE. onMeasure then advances
 * MEASURE to DRAW, and onDraw stretches the bitmap over the node's bounds inside the node's
 * transform. The bitmap field is the state shared between layout and draw, so onLayout must run
 * before onDraw.
 */
package com.cytavel.data.image

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import app.image.BitmapScaler
import app.image.ImageLoader
import app.image.ImageLoader.ImageInfo
import com.cytavel.data.data.Node
import com.cytavel.data.data.Node.FlushMode.DRAW
import com.cytavel.data.data.Node.FlushMode.LAYOUT
import com.cytavel.data.data.Node.FlushMode.MEASURE
import com.cytavel.data.data.transform
import app.tracking.Logger
import kotlin.math.max
import kotlin.math.min

class ImageNode(
        parent: Node?,
        private val url: String,
        @Transient var graphic: ImageLoader
) : Node(parent) {

    /**
     * Null until onLayout loads it; marked transient so it is left out of serialization with the
     * node.
     */
    @Transient
    private var bitmap: Bitmap? = null

    /**
     * Reports a draw that comes before any bitmap was loaded by logging an exception, with the
     * current flushMode and bounds, rather than throwing it.
     */
    private fun checkDrawValidity() {
        val valid = this.bitmap != null
        if (!valid) {
            Logger.debugWithClassName(this, "flushMode: $flushMode, bounds: $bounds")
            Logger.logExceptionDefaultTag(IllegalStateException("bitmap should not be null in onDraw()"))
        }
    }


    override fun onDraw(canvas: Canvas,paint: Paint) {
        checkDrawValidity()
        // With no bitmap, nothing is drawn.
        bitmap?.run {
            paint.reset()
            paint.flags = Paint.ANTI_ALIAS_FLAG
            this@ImageNode.transform(canvas) {
                // Save and restore keep this scale from affecting later drawing inside the
                // transform.
                canvas.save()
                // Maps bitmap pixels onto the bounds, e.g. bounds 200 wide over a 100-pixel-wide
                // bitmap gives sx = 2.
                val sx: Float = bounds.width() / this.width
                val sy: Float = bounds.height() / this.height
                canvas.scale(sx, sy)
                canvas.drawBitmap(this, 0F, 0F, paint)
                canvas.restore()
            }
        }
    }


    override fun onLayout(paint: Paint) {
        // Only the LAYOUT stage loads; in other modes the current bitmap is kept.
        if (flushMode == LAYOUT) {
            // toInt truncates, so fractional bounds lose their fraction before loading.
            val width: Int = bounds.width().toInt()
            val height: Int = bounds.height().toInt()
            val imageInfo = ImageInfo(url, width, height)
            // If this yields null, the scaling below is skipped and onDraw draws nothing.
            bitmap = graphic.loadBitmap(imageInfo)
            // Scale the loaded bitmap to fit the node's larger and smaller side
            bitmap = bitmap?.let { BitmapScaler().scaleToFit(it, max(width, height), min(width, height)) }
            // Moving to MEASURE lets the next onMeasure pass advance to DRAW.
            flushMode = MEASURE
        }
    }

    override fun onMeasure(paint: Paint) {
        if (flushMode == MEASURE) {
            flushMode = DRAW
        }
    }

    /**
     * The node argument is not used; the new node keeps this parent, URL and loader, and holds the
     * same bitmap object, so no reload happens.
     */
    override fun copy(node: Node?): ImageNode {
        val imageNode = ImageNode(this.parent, this.url, graphic)
        imageNode.bitmap = bitmap
        return super.copy(imageNode) as ImageNode
    }
}
