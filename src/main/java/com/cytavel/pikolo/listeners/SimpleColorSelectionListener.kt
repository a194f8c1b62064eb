package com.cytavel.pikolo.listeners

/**
 * Receives the colour chosen on a picker; override what you need.
 */
open class SimpleColorSelectionListener {
    /**
     * Does nothing by default, so overriding is optional.
     */
    open fun onColorSelected(color: Int) {}
}
