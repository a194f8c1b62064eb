/*
 * Empty bodies for all three callbacks; being open, subclasses may override only some.
 */
package app.listener

open class NoOpIntListener : IntListener {
    override fun onPositionChanged(position: Int) {}
    override fun onPageStarted(position: Int) {}
    override fun onPageFinished(position: Int) {}
}
