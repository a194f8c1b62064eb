package dsl

import android.graphics.Paint
import android.graphics.RectF
import app.effects.NodeEffect
import app.effects.StencilNode
import app.image.ImageLoader
import com.cytavel.data.data.GroupNode
import com.cytavel.data.data.Node
import com.cytavel.data.data.PathNode
import com.cytavel.data.data.PathProperty
import com.cytavel.data.data.RootNode
import com.cytavel.data.files.Bounds
import com.cytavel.data.image.ImageNode
import com.cytavel.data.shape.RectangleNode
import com.cytavel.data.text.TextNode

/*
 * The poster-building DSL. Each builder creates its node with the receiver as parent, sets its
 * bounds, adds it to the receiver, runs the block and returns the node.
 */

fun root(rect: RectF, block: RootNode.() -> Unit): RootNode =
    RootNode().apply {
        // The root starts axis-aligned, rotation 0.
        bounds.set(rect)
        block()
    }

private fun <T : Node> Node.add(node: T, b: Bounds, block: T.() -> Unit): T {
    // Copies the values, so the caller may reuse b.
    node.bounds.set(b)
    // Attached before the block, so the block already sees its parent.
    this += node
    node.block()
    return node
}

fun Node.rectangle(b: Bounds, block: RectangleNode.() -> Unit = {}): RectangleNode =
    add(RectangleNode(this), b, block)

fun Node.group(b: Bounds, block: GroupNode.() -> Unit = {}): GroupNode = add(GroupNode(this), b, block)

fun Node.stencil(b: Bounds, block: StencilNode.() -> Unit = {}): StencilNode = add(StencilNode(this), b, block)

fun Node.text(input: String, isLetterSpaceEnabled: Boolean, targetBounds: Bounds, block: TextNode.() -> Unit = {}): TextNode =
    add(TextNode(this, input, isLetterSpaceEnabled), targetBounds, block)

/**
 * The image's bounds are set by the block.
 */
fun Node.image(uri: String, loader: ImageLoader, block: ImageNode.() -> Unit = {}): ImageNode =
    ImageNode(this, uri, loader).also {
        // No bounds are set here; the block must do it.
        this += it
        it.block()
    }

fun PathNode.property(block: PathProperty.() -> Unit) {
    property.block()
}

/**
 * Lays [child] out and packs its bounds to the result, then takes it off its parent and hands it
 * to [relation], which places it again (otherwise it would be drawn twice).
 */
fun <T : Node> dependent(child: T, relation: (T) -> Unit): T {
    // Laid out and packed while still attached; removal comes after.
    child.onCompute(Paint(Paint.ANTI_ALIAS_FLAG))
    child.pack()
    child.removeFromParent()
    relation(child)
    return child
}

fun <T : Node> withEffect(node: T, effect: NodeEffect): T {
    // Changes the node in place and returns it for chaining.
    effect.apply(node)
    return node
}

/**
 * Both versions compile to the same JVM signature; the new name keeps them apart.
 */
@JvmName("withEffectOn")
fun <T : Node> T.withEffect(effect: NodeEffect): T = withEffect(this, effect)

/**
 * For postCompute: fits the bounds to the laid-out lines, then lays the text out again in them.
 */
fun Node.fitText() {
    pack()
    flushMode = Node.FlushMode.LAYOUT
}
