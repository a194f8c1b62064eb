/*
 * Classifier that also gives access to its underlying Java class.
 */
package app.util

import kotlin.reflect.KClassifier

interface ClassWithJava : KClassifier {
    val javaClass: Class<*>
}
