package app.ui

/**
 * Used as a wrapper for data that is exposed via a LiveData and represents an event.
 */
open class Event<T>(private val content: T) {
    private var handled = false
    /**
     * Content comes back only on the first call; later calls get null.
     */
    fun getContentIfNotHandled(): T? = if (handled) null else content.also {
        handled = true
    }

}
