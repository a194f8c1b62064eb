package poster

import com.cytavel.data.shape.ShapeNode
import kotlin.math.min

/**
 * The default corner radius of a shape: a quarter of its shorter side, so rounding a square never
 * turns it into a circle.
 */
fun cornerRadius(node: ShapeNode): Float = min(node.bounds.width(), node.bounds.height()) / 4
