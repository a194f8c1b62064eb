/*
 * Declares an internal singleton object with no members.
 */
package app.util

internal object InstanceHolder
