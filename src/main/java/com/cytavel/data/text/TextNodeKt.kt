/*
 * Holds the helpers TextNode uses during layout: choosing a TextLayout for a node's layout code,
 * building the Line it works on, resolving fonts and turning built lines back into child
 * TextNodes. getAlgorithm runs first in onLayout and changes the node and paint (typeface, default
 * line spacing, textAlign) before any Line is made from them.
 */
@file:JvmName("TextNodeKt")

package com.cytavel.data.text

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Typeface
import android.util.SparseArray
import app.text.AlternatingEdgeLayout
import app.text.ExpandingGroupLayout
import app.text.HeightFitLayout
import app.text.JustifiedLayout
import app.text.Line
import app.text.ShrinkingGroupLayout
import app.text.TextLayout
import app.tracking.Logger

/**
 * One shared scratch path, filled by getTextPath and appended to a node's path during onMeasure.
 */
internal val TEMP_TEXT_CALCULATION_PATH = Path()
private val tempCanvas = Canvas()

/**
 * Values come back in ascending key order, which onMeasure and packRectangle rely on to pair each
 * entry with the next key.
 */
internal fun <R> SparseArray<R>.asList(): List<R> {
    return (0 until size()).map { get(keyAt(it)) }
}

internal fun getAlgorithm(node: TextNode, paint: Paint): TextLayout {
    paint.typeface = getTypeface(node.font)
    // A zero line spacing becomes 10; this setter also marks the node for MEASURE.
    if (node.lineSpacing == 0f) {
        node.lineSpacing = 10f
    }

    // Text without a space character is always justified and centered, whatever the layout code;
    // textAlign is set before getLine because the Line copies it.
    return if (isSingleWord(node.text)) {
        node.textAlign = Paint.Align.CENTER
        JustifiedLayout(node.getLine(), node.bounds, paint, node.layoutSeed)
    } else {
        // Codes 0, 1 and 2 give height-fit layouts aligned left, center and right; codes 3 to 6
        // are centered and also take layoutSeed. For example, layout 2 gives RIGHT alignment with
        // HeightFitLayout.
        when (node.layout) {
            0 -> {
                node.textAlign = Paint.Align.LEFT
                HeightFitLayout(
                    node.getLine(),
                    node.bounds,
                    paint
                )
            }
            1 -> {
                node.textAlign = Paint.Align.CENTER
                HeightFitLayout(
                    node.getLine(),
                    node.bounds,
                    paint
                )
            }
            2 -> {
                node.textAlign = Paint.Align.RIGHT
                HeightFitLayout(
                    node.getLine(),
                    node.bounds,
                    paint
                )
            }
            3 -> {
                node.textAlign = Paint.Align.CENTER
                JustifiedLayout(
                    node.getLine(),
                    node.bounds,
                    paint,
                    node.layoutSeed
                )
            }
            4 -> {
                node.textAlign = Paint.Align.CENTER
                ExpandingGroupLayout(
                    node.getLine(),
                    node.bounds,
                    paint,
                    node.layoutSeed
                )
            }
            5 -> {
                node.textAlign = Paint.Align.CENTER
                ShrinkingGroupLayout(
                    node.getLine(),
                    node.bounds,
                    paint,
                    node.layoutSeed
                )
            }
            6 -> {
                node.textAlign = Paint.Align.CENTER
                AlternatingEdgeLayout(
                    node.getLine(),
                    node.bounds,
                    paint,
                    node.layoutSeed
                )
            }
            else -> {
                // Any other code, including the default -1, falls back to a left-aligned height
                // fit.
                Logger.debugDefaultTag("No Layout(algorithm) found: using Left Align Height Fit")
                node.textAlign = Paint.Align.LEFT
                HeightFitLayout(
                    node.getLine(),
                    node.bounds,
                    paint
                )
            }
        }
    }
}

private fun TextNode.getLine() = Line(text, textAlign, textSize, lineSpacing)

internal fun getTypeface(font: Int): Typeface = FontManager.getFontFace(font).typeface

/**
 * Spacing, alignment and size come from the built line; layout, seed, property, letter spacing and
 * font come from the parent node.
 */
internal fun Line.toTextNode(node: TextNode, isLetterSpaceEnabled: Boolean): TextNode {
    return TextNode(node, text, isLetterSpaceEnabled).also {
        it.lineSpacing = lineSpacing
        it.textAlign = textAlign
        it.textSize = textSize
        it.layout = node.layout
        it.layoutSeed = node.layoutSeed
        it.property.set(node.property)
        it.letterSpacing = node.letterSpacing
        it.font = node.font
    }
}

/**
 * Only the space character counts, so text split by tabs or line breaks is still a single word.
 */
private fun isSingleWord(text: String): Boolean = text.contains(" ").not()
