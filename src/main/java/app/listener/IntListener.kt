/*
 * Callbacks that report an integer position on change, page start and page finish.
 */
package app.listener

interface IntListener {
    fun onPositionChanged(position: Int)
    fun onPageStarted(position: Int)
    fun onPageFinished(position: Int)
}
